package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class StatusDialogRetryListener
  implements DialogInterface.OnClickListener
{
  final TabStatusActivity activity;

  StatusDialogRetryListener(TabStatusActivity status)
  {
    this.activity = status;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Unlike the other listeners on this tab that log out, this passes true.
    TabStatusActivity.logout(this.activity, true);
  }
}
