package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class StartDialogCancelListener
  implements DialogInterface.OnClickListener
{
  final TabStartActivity activity;

  StartDialogCancelListener(TabStartActivity start)
  {
    this.activity = start;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Same call as the user-not-found and phone-ID error OK listeners, always passing false.
    this.activity.logout(false);
  }
}
