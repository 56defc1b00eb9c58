/*
 * Opens the address from the url_manual string resource in an external viewer when its settings
 * entry is clicked.
 */
package com.tallenia.mms.activity;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;

final class ManualLinkClickListener 
    implements android.preference.Preference.OnPreferenceClickListener
{

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        this.preference.getApplicationContext();
        AppUtils.trace();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(this.preference.getString(R.string.url_manual)));
        // Throws ActivityNotFoundException if nothing on the device can view the address.
        this.preference.startActivity(intent);
        // False lets the preference's default click handling continue.
        return false;
    }

    ManualLinkClickListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
