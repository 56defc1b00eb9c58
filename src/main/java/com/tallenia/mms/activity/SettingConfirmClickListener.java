package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * The only listener here passing true to handleReset; the others pass false.
 */
final class SettingConfirmClickListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        preference.handleReset(true);
    }

    SettingConfirmClickListener(TabSettingPreference tabsettingpreference)
    {
        preference = tabsettingpreference;
    }

    final TabSettingPreference preference;
}
