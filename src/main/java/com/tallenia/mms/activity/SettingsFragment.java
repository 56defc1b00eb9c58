/*
 * Settings fragment hosted by TabSettingPreference. It picks a preference layout by the stored
 * country and connects the preferences to listeners held as fields of the host activity. onCreate
 * loads SettingsStore and chooses either the CA layout or the default one. It then attaches change
 * and click listeners to the three list preferences and click listeners to the manual, FAQ, EULA,
 * portal and logout entries. The list summaries show the selected entry, and the version entry's
 * summary shows AppUtils.getVersionName.
 */
package com.tallenia.mms.activity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;
import com.tallenia.mms.util.SettingsStore;

final public class SettingsFragment
        extends PreferenceFragment
{

    @Override
    final public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The host must be a TabSettingPreference, or the cast throws. Every listener attached
        // below is read from this activity.
        TabSettingPreference settingsParent = (TabSettingPreference) getActivity();

        String country = "";
        // Any exception while loading the store or reading the country falls back to the default
        // layout and its link listener, so the screen is still built.
        try {
            SettingsStore prefs = SettingsStore.getInstance();
            prefs.load(settingsParent.getApplicationContext());
            country = prefs.getString(settingsParent.getString(R.string.key_country));
            // Canadian settings have no link to MyMazda
            if (country.equals("CA")) {
                addPreferencesFromResource(R.xml.tabsetting_ca);
            } else {
                addPreferencesFromResource(R.xml.tabsetting);
                // This link listener is attached only in the non-CA branch and in the exception
                // fallback.
                findPreference(settingsParent.getText(R.string.set_tomymazda)).setOnPreferenceClickListener(
                        settingsParent.companionAppClickListener);
            }
        } catch (Exception e) {
            addPreferencesFromResource(R.xml.tabsetting);
            findPreference(settingsParent.getText(R.string.set_tomymazda)).setOnPreferenceClickListener(
                    settingsParent.companionAppClickListener);
        }

        // The lookups from here on expect both layouts to define these keys. A null from
        // findPreference would throw at the next call.
        ListPreference prefListMeasure = (ListPreference) findPreference(settingsParent.getText(R.string.set_dist));
        prefListMeasure.setOnPreferenceChangeListener(settingsParent.distanceUnitChangeListener);
        // All three lists share autoLoginOffClickListener as their click listener and differ only
        // in their change listener.
        prefListMeasure.setOnPreferenceClickListener(settingsParent.autoLoginOffClickListener);
        // The summary is filled once, from the entry selected when the fragment is created.
        prefListMeasure.setSummary(prefListMeasure.getEntry());

        ListPreference prefListResDef = (ListPreference) findPreference(settingsParent.getText(R.string.set_rDef));
        prefListResDef.setOnPreferenceChangeListener(settingsParent.defoggerChangeListener);
        prefListResDef.setOnPreferenceClickListener(settingsParent.autoLoginOffClickListener);
        prefListResDef.setSummary(prefListResDef.getEntry());

        ListPreference prefListIdleTime = (ListPreference) findPreference(settingsParent.getText(R.string.set_idleTime));
        prefListIdleTime.setOnPreferenceChangeListener(settingsParent.idleTimeoutChangeListener);
        prefListIdleTime.setOnPreferenceClickListener(settingsParent.autoLoginOffClickListener);
        prefListIdleTime.setSummary(prefListIdleTime.getEntry());

        findPreference(settingsParent.getText(R.string.set_manual)).setOnPreferenceClickListener(
                settingsParent.manualClickListener);

        findPreference(settingsParent.getText(R.string.set_faq)).setOnPreferenceClickListener(settingsParent.faqClickListener);

        findPreference(settingsParent.getText(R.string.set_version)).setSummary(
                AppUtils.getVersionName(settingsParent.getApplicationContext()));
        findPreference(settingsParent.getText(R.string.set_eula)).setOnPreferenceClickListener(settingsParent.eulaClickListener);
        findPreference(settingsParent.getText(R.string.set_portal)).setOnPreferenceClickListener(settingsParent.portalClickListener);
        findPreference(settingsParent.getText(R.string.set_logout)).setOnPreferenceClickListener(settingsParent.logoutClickListener);

    }

    @Override
    final public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The superclass may return a null view, so the background is applied only when a view
        // exists.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null)
            view.setBackgroundResource(R.drawable.pat_background_jp_h);
        return view;
    }

}
