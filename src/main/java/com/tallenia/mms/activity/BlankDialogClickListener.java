/*
 * Dialog button listener for a LoginActivity whose onClick returns without doing anything, so
 * pressing a button wired to it runs no app code of its own.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**空ダイアログ処理*/
final class BlankDialogClickListener implements DialogInterface.OnClickListener {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor.
     * @param parent 親
     */
    BlankDialogClickListener(LoginActivity parent) {
        // The login screen reference is stored, but onClick never reads it.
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
