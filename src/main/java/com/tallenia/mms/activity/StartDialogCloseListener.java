package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class StartDialogCloseListener
  implements DialogInterface.OnClickListener
{
  final TabStartActivity activity;

  StartDialogCloseListener(TabStartActivity start)
  {
    this.activity = start;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The user-not-found, auth-expired and phone-ID error OK buttons on this tab all make this
    // same call with false.
    this.activity.logout(false);
  }
}
