/*
 * View click listener that opens the TabSettingPreference screen, building an explicit intent from
 * the application context and starting it from the parent activity.
 */
package com.tallenia.mms.activity;

import android.content.Intent;
import android.view.View;

final class TabStartOpenSettingsClickListener
        implements android.view.View.OnClickListener
{

    TabStartOpenSettingsClickListener(TabStartActivity parent)
    {
        activity = parent;
    }

    public final void onClick(View view)
    {
        Intent intent = new Intent(activity.getApplicationContext(), TabSettingPreference.class);
        activity.startActivity(intent);
    }

    final TabStartActivity activity;
}
