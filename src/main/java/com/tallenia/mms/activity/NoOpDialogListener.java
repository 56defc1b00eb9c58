/*
 * Dialog button listener for a LoginActivity whose onClick returns at once, so a button wired to
 * it runs no app code when pressed.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**空ダイアログ処理*/
final class NoOpDialogListener implements DialogInterface.OnClickListener {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor
     * @param parent 親
     */
    NoOpDialogListener(LoginActivity parent) {
        // The parent reference is stored, but onClick never reads it.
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
