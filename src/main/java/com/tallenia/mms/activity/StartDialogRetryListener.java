package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class StartDialogRetryListener
  implements DialogInterface.OnClickListener
{
  final TabStartActivity activity;

  StartDialogRetryListener(TabStartActivity start)
  {
    this.activity = start;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // This passes false, the same as the auth-expired OK listener.
    this.activity.logout(false);
  }
}
