/*
 * Handles a click on the reset entry in settings by calling the activity's logout with false.
 */
package com.tallenia.mms.activity;

import android.preference.Preference;

final class SettingResetClickListener 
    implements android.preference.Preference.OnPreferenceClickListener
{

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        this.preference.getApplicationContext();
        com.tallenia.mms.util.AppUtils.trace();
        // The same false argument is passed by the dismiss, close and retry dialog buttons.
        this.preference.logout(false);
        // False lets the preference's default click handling continue.
        return false;
    }

    SettingResetClickListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
