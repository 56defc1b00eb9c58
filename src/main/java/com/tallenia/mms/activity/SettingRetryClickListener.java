package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Calls logout with false; only the confirm button passes true.
 */
final class SettingRetryClickListener 
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        preference.logout(false);
    }

    SettingRetryClickListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
