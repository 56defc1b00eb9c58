package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SettingSearchKeyBlockListener 
    implements android.content.DialogInterface.OnKeyListener
{

    // Consumes the search key (keycode 84) so it cannot close the dialog.
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Only the search key is consumed, on both down and up; every other key keeps its default
        // handling.
        return KeyEvent.KEYCODE_SEARCH == keyCode;
    }

    SettingSearchKeyBlockListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
