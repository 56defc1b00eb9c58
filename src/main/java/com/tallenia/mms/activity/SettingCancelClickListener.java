/*
 * Handles the cancel button of a settings dialog with an empty onClick, so the click only closes
 * the dialog and changes nothing.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class SettingCancelClickListener 
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }

    SettingCancelClickListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
