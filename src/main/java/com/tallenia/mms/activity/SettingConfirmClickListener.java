package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * The only listener here passing true to logout; the others pass false.
 */
final class SettingConfirmClickListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        preference.logout(true);
    }

    SettingConfirmClickListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
