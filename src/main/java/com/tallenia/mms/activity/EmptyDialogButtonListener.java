package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**空ダイアログ処理*/
final class EmptyDialogButtonListener implements DialogInterface.OnClickListener {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor.
     * @param parent 親
     */
    EmptyDialogButtonListener(LoginActivity parent) {
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Intentionally empty. Pressing the button only lets the dialog close, and parent is not
        // read.
        return;
    }

}
