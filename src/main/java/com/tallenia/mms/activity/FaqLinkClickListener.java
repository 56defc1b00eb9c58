/*
 * Handles a click on a settings entry by opening the address in the url_faq string resource
 * through an ACTION_VIEW intent, using the activity as the context.
 */
package com.tallenia.mms.activity;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;

final class FaqLinkClickListener 
    implements android.preference.Preference.OnPreferenceClickListener
{

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        this.preference.getApplicationContext();
        AppUtils.trace();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(this.preference.getString(R.string.url_faq)));
        // With no app able to view the address, startActivity throws ActivityNotFoundException.
        this.preference.startActivity(intent);
        // Returning false lets the preference's own click handling run too.
        return false;
    }

    FaqLinkClickListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
