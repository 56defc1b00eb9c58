package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**空ダイアログ処理*/
final class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor.
     * @param parent 親
     */
    EmptyDialogClickListener(LoginActivity parent) {
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Does nothing on purpose. Closing is left to the dialog, and parent is kept but not used
        // here.
        return;
    }

}
