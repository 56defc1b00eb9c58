/*
 * Turns off the app's auto-login flag when the user clicks a settings entry.
 */
package com.tallenia.mms.activity;

import android.preference.Preference;

final class SettingToggleClickListener 
    implements android.preference.Preference.OnPreferenceClickListener
{

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        // The flag is cleared on every click, whatever the preference's current state.
        this.preference.app.setAutoLogin(false);
        return false;
    }

    SettingToggleClickListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
