/*
 * Opens the TabSettingPreference screen when the view is tapped, launching it from the status
 * activity it holds.
 */
package com.tallenia.mms.activity;

import android.content.Intent;
import android.view.View;

final class StatusOpenSettingsClickListener
  implements View.OnClickListener
{
  final TabStatusActivity activity;

  StatusOpenSettingsClickListener(TabStatusActivity status)
  {
    this.activity = status;
  }

  @Override
  public final void onClick(View target)
  {
    // The Intent is built on the application context but started through the activity, so no
    // new-task flag is required.
    Intent intent = new Intent(this.activity.getApplicationContext(), TabSettingPreference.class);
    this.activity.startActivity(intent);
  }
}
