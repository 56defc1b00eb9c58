package com.tallenia.mms.activity;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;

final class PortalLinkClickListener 
    implements android.preference.Preference.OnPreferenceClickListener
{

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        this.preference.getApplicationContext();
        AppUtils.trace();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // The address is read from url_portal each click; returning false, like the other link
        // listeners, lets default preference handling continue.
        intent.setData(Uri.parse(this.preference.getString(R.string.url_portal)));
        this.preference.startActivity(intent);
        return false;
    }

    PortalLinkClickListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
