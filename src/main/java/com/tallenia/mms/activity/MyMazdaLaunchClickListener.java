/*
 * Handles a click on a settings entry by starting a companion app's splash activity if that app is
 * installed. Otherwise it opens the app's store listing. The check and the launch both name the
 * same package and activity class, so they must change together.
 */
package com.tallenia.mms.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.Preference;

import com.tallenia.mms.util.AppUtils;

final class MyMazdaLaunchClickListener
    implements android.preference.Preference.OnPreferenceClickListener
{

    // Launches the companion app if installed, otherwise opens its store page.
    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        this.preference.getApplicationContext();
        AppUtils.trace();
        // The package manager is used only to find out whether the target activity exists.
        PackageManager packageManager = this.preference.getPackageManager();
        try
        {
            // getActivityInfo throws NameNotFoundException when the component is absent, and that
            // exception is what selects the store fallback.
            packageManager.getActivityInfo(new ComponentName("com.interrait.mymazda", "com.interrait.mymazda.app.SplashScreen"), 0);
            Intent intent = new Intent();
            intent.setClassName("com.interrait.mymazda", "com.interrait.mymazda.app.SplashScreen");
            // NEW_TASK starts the other app in its own task; SINGLE_TOP reuses its splash screen
            // if it is already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.preference.startActivity(intent);
            return false;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The market URI is handled by an installed store app; if there is none, startActivity
            // throws ActivityNotFoundException.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.interrait.mymazda"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.preference.startActivity(intent);
        }
        // Both paths return false, so the preference's default click handling still runs.
        return false;
    }

    MyMazdaLaunchClickListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
