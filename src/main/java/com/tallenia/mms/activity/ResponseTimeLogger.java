package com.tallenia.mms.activity;

/**レスポンスタイムにNULLを登録*/
final class ResponseTimeLogger implements Runnable {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor.
     * @param parent 親
     */
    ResponseTimeLogger(LoginActivity parent) {
        // Held for run(), which always posts the fixed text "response time: null, ".
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // NULL記入
        LoginActivity.checkOverlap(this.parent, "response time: null, ");
    }


}
