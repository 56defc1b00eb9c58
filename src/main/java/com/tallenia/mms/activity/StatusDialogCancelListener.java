package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class StatusDialogCancelListener
  implements DialogInterface.OnClickListener
{
  final TabStatusActivity activity;

  StatusDialogCancelListener(TabStatusActivity status)
  {
    this.activity = status;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Passes false, unlike the back-key Yes listener, which passes true.
    TabStatusActivity.logout(this.activity, false);
  }
}
