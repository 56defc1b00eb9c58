/*
 * Key listener for a dialog that returns true only for the search key, which consumes it. Every
 * other key returns false and keeps its default handling.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

// consume the search key
final class PanicProgressSearchKeyListener implements DialogInterface.OnKeyListener {

    final TabPanicActivity activity;

    PanicProgressSearchKeyListener(TabPanicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_SEARCH == keyCode;
    }
}
