package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Calls handleReset with false; only the confirm button passes true.
 */
final class SettingRetryClickListener 
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        preference.handleReset(false);
    }

    SettingRetryClickListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
