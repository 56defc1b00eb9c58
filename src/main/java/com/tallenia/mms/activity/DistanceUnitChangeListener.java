/*
 * Updates the distance unit setting's summary when its value changes, comparing the new value
 * against a string resource held by the settings activity.
 */
package com.tallenia.mms.activity;

import android.preference.Preference;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;

final class DistanceUnitChangeListener
    implements android.preference.Preference.OnPreferenceChangeListener
{

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        this.preference.getApplicationContext();
        AppUtils.trace();
        if (newValue == null)
        {
            // Null is refused, so nothing is stored and the summary stays as it was.
            return false;
        }
        // A match with setting_dist_valuem shows setting_dist_itemm; every other non-null value
        // falls to setting_dist_itemk, so there are only two possible labels.
        if (this.preference.getText(R.string.setting_dist_valuem).equals(newValue))
        {
            preference.setSummary(this.preference.getText(R.string.setting_dist_itemm));
        } else
        {
            preference.setSummary(this.preference.getText(R.string.setting_dist_itemk));
        }
        // True accepts the change, so the new value is stored.
        return true;
    }

    DistanceUnitChangeListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
