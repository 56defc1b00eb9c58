package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

// consume the search key
final class SearchKeyBlockListener implements DialogInterface.OnKeyListener {

    final TabPanicActivity activity;

    SearchKeyBlockListener(TabPanicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Same logic as PanicProgressSearchKeyListener: only the search key is consumed,
        // everything else passes.
        return KeyEvent.KEYCODE_SEARCH == keyCode;
    }
}
