/*
 * Dialog button listener for a LoginActivity whose onClick returns at once, so a button given this
 * listener triggers no app action when pressed.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**空ダイアログ処理*/
final class CancelDialogClickListener implements DialogInterface.OnClickListener {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor.
     * @param parent 親
     */
    CancelDialogClickListener(LoginActivity parent) {
        // The parent reference is kept, but onClick does not use it.
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
       return;
    }

}
