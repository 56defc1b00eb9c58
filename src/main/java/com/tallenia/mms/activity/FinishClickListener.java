/*
 * Dialog button listener that closes the login screen by calling finish on it.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**FinishClickListener終了処理*/
final class FinishClickListener implements DialogInterface.OnClickListener {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor.
     * @param parent 親
     */
    FinishClickListener(LoginActivity parent) {
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is not checked, so every button given this listener ends the activity the same
        // way.
        this.parent.finish();
    }

}
