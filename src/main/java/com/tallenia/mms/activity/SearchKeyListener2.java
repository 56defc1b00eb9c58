package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

// consume the search key
final class SearchKeyListener2 implements DialogInterface.OnKeyListener {

    final TabPanicActivity activity;

    SearchKeyListener2(TabPanicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns true only for the search key, consuming it. Other keys keep normal handling.
        return KeyEvent.KEYCODE_SEARCH == keyCode;
    }
}
