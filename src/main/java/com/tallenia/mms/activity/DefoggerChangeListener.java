/*
 * Keeps the defogger setting's summary in step with the value the user picks. The listener holds
 * the settings activity only to read string resources for the comparison value and the label it
 * shows.
 */
package com.tallenia.mms.activity;

import android.preference.Preference;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;

final class DefoggerChangeListener
    implements android.preference.Preference.OnPreferenceChangeListener
{

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        this.preference.getApplicationContext();
        AppUtils.trace();
        // A null value is refused: returning false keeps the old value stored and the summary
        // unchanged.
        if (newValue == null)
        {
            return false;
        }
        // Only an exact match with the OFF value string gives the OFF label; any other non-null
        // value shows the ON label.
        if (this.preference.getText(R.string.setting_defogger_value_OFF).equals(newValue))
        {
            preference.setSummary(this.preference.getText(R.string.setting_defogger_item_OFF));
        } else
        {
            preference.setSummary(this.preference.getText(R.string.setting_defogger_item_ON));
        }
        // Returning true lets the preference store the new value.
        return true;
    }

    DefoggerChangeListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
