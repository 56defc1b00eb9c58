package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyBlockListener2 
    implements android.content.DialogInterface.OnKeyListener
{

    // Consumes the search key (keycode 84) so it cannot close the dialog.
    @Override
    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        // Only the search key is consumed, on both down and up; every other key keeps its default
        // handling.
        return 84 == i;
    }

    SearchKeyBlockListener2(TabSettingPreference tabsettingpreference)
    {
        preference = tabsettingpreference;
    }

    final TabSettingPreference preference;
}
