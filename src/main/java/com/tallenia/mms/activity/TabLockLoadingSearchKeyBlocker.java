/*
 * Dialog key listener that returns true only for the search key, which stops the dialog from
 * handling it, and returns false for all other keys.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class TabLockLoadingSearchKeyBlocker implements
        DialogInterface.OnKeyListener {

    final TabLockActivity  activity;

    TabLockLoadingSearchKeyBlocker(TabLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dlg, int keyCode,
            KeyEvent event) {
        if (KeyEvent.KEYCODE_SEARCH == keyCode) {
            return true;
        } else {
            return false;
        }
    }

}
