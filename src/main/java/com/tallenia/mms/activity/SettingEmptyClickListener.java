package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Does nothing; the AlertDialog still dismisses itself once this listener returns.
 */
final class SettingEmptyClickListener 
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

    SettingEmptyClickListener(TabSettingPreference tabsettingpreference)
    {
        preference = tabsettingpreference;
    }

    final TabSettingPreference preference;
}
