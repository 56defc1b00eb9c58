package com.tallenia.mms.activity;

/**ダイアログ遅延表示*/
final class DeferredActionRunnable implements Runnable {

	/**Outer Class*/
	final BaseActivity parent;
	
	/**表示するダイアログ*/
	final int code;
	
	/**
	 * Constructor.
	 * @param activity 親
	 * @param code 表示するダイアログコード
	 */
	DeferredActionRunnable(BaseActivity activity, int code) {
		this.parent = activity;
		this.code = code;
	}

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Shows the code captured at construction, so a later post shows the dialog chosen at that
		// time.
		this.parent.showAlertDialog(this.code);
	}

	
}
