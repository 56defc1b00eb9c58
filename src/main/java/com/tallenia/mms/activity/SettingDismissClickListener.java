package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Passes false to logout, unlike the confirm listener, which passes true.
 */
final class SettingDismissClickListener 
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        preference.logout(false);
    }

    SettingDismissClickListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
