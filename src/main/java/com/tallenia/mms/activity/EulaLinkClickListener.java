/*
 * Handles a click on the licence entry in settings by opening the address from the url_eula string
 * resource with whichever app handles an ACTION_VIEW intent.
 */
package com.tallenia.mms.activity;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;

final class EulaLinkClickListener 
    implements android.preference.Preference.OnPreferenceClickListener
{

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        this.preference.getApplicationContext();
        AppUtils.trace();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(this.preference.getString(R.string.url_eula)));
        // If no installed app can handle the address, startActivity throws
        // ActivityNotFoundException.
        this.preference.startActivity(intent);
        // False leaves the click unhandled, so the preference's default click handling still runs.
        return false;
    }

    EulaLinkClickListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
