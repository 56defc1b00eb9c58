package com.tallenia.mms.activity;

import android.widget.Toast;

/**トーストを表示*/
final class ToastShower implements Runnable {

    /**Outer Class*/
    final LoginActivity parent;

    /**トースト*/
    final Toast toast;

    /**
     * Constructor
     * @param parent 親
     * @param toast トースト
     */
    ToastShower(LoginActivity parent, Toast toast) {
        this.parent = parent;
        this.toast = toast;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Shows the toast on whatever thread runs this. Toast.show() needs a thread with a Looper,
        // normally the UI thread.
        this.toast.show();

    }


}
