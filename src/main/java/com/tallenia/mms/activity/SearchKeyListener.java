/*
 * Dialog key listener that consumes the search key by returning true for it. It returns false for
 * every other key, leaving those to the dialog's normal key handling.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**独自の検索キー処理*/
final class SearchKeyListener implements DialogInterface.OnKeyListener {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor.
     * @param parent 親
     */
    SearchKeyListener(LoginActivity parent) {
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.DialogInterface, int, android.view.KeyEvent)
     */
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The event's action is not checked, so both the press and the release of the search key
        // are consumed.
        if (KeyEvent.KEYCODE_SEARCH == keyCode) {
            return true;
        } else {
            return false;
        }
    }

}
