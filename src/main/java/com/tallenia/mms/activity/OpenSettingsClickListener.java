/*
 * Opens the TabSettingPreference screen when the bound view is clicked, using an explicit intent
 * built from the application context and started from the lock activity.
 */
package com.tallenia.mms.activity;

import android.content.Intent;
import android.view.View;

final class OpenSettingsClickListener implements
        View.OnClickListener {

    final TabLockActivity  activity;
    
    OpenSettingsClickListener(TabLockActivity aTabLockActivity) {
        activity = aTabLockActivity;
    }

    @Override
    public final void onClick(View view) {
        final Intent intent = new Intent(
                activity.getApplicationContext(),
                TabSettingPreference.class);
        activity.startActivity(intent);
    }

}
