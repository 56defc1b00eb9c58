/*
 * Settings dialog button listener with no action; clicking it only dismisses the dialog through
 * the default dialog behaviour.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class SettingEmptyClickListener 
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }

    SettingEmptyClickListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
