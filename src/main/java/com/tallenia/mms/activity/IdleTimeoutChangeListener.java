/*
 * Maps the idle timeout value the user picks to the matching label and shows it as the preference
 * summary. Three known values are each compared with string resources from the settings activity.
 */
package com.tallenia.mms.activity;

import android.preference.Preference;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;

final class IdleTimeoutChangeListener
    implements android.preference.Preference.OnPreferenceChangeListener
{

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        this.preference.getApplicationContext();
        AppUtils.trace();
        if (newValue == null)
        {
            // A null value is rejected and not stored.
            return false;
        }
        // Each value is checked in turn; for example, the 20-minute value fails the first test,
        // matches the second and gets the 20-minute label.
        if (this.preference.getText(R.string.setting_idle_value_10min).equals(newValue))
        {
            preference.setSummary(this.preference.getText(R.string.setting_idle_item_10min));
        } else
        if (this.preference.getText(R.string.setting_idle_value_20min).equals(newValue))
        {
            preference.setSummary(this.preference.getText(R.string.setting_idle_item_20min));
        } else
        if (this.preference.getText(R.string.setting_idle_value_30min).equals(newValue))
        {
            preference.setSummary(this.preference.getText(R.string.setting_idle_item_30min));
        }
        // A value matching none of the three still returns true, so it is stored while the summary
        // keeps its previous text.
        return true;
    }

    IdleTimeoutChangeListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
