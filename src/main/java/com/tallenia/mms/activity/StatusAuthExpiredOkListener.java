package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class StatusAuthExpiredOkListener
  implements DialogInterface.OnClickListener
{
  final TabStatusActivity activity;

  StatusAuthExpiredOkListener(TabStatusActivity status)
  {
    this.activity = status;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Passes false, the same as the user-not-found OK listener.
    TabStatusActivity.logout(this.activity, false);
  }
}
