package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * logout(false), the same call the dismiss and retry listeners make.
 */
final class SettingCloseClickListener 
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        preference.logout(false);
    }

    SettingCloseClickListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
