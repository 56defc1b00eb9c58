/*
 * Dialog button handler that opens the system usage access settings screen through the
 * Settings.ACTION_USAGE_ACCESS_SETTINGS intent. It does not finish the splash activity, which
 * stays in the back stack.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class SplashUsageSettingsClickListener implements DialogInterface.OnClickListener {

    final SplashActivity  activity;

    SplashUsageSettingsClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }
}
