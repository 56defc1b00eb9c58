/*
 * View click handler that starts TabSettingPreference with an explicit intent built from the
 * application context, opening it from the panic activity.
 */
package com.tallenia.mms.activity;

import android.content.Intent;
import android.view.View;

// open settings
final class PanicOpenSettingsClickListener implements View.OnClickListener {

    final TabPanicActivity activity;

    PanicOpenSettingsClickListener(TabPanicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity.getApplicationContext(),
                TabSettingPreference.class);
        activity.startActivity(intent);
    }
}
