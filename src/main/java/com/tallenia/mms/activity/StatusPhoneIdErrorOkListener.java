package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class StatusPhoneIdErrorOkListener
  implements DialogInterface.OnClickListener
{
  final TabStatusActivity activity;

  StatusPhoneIdErrorOkListener(TabStatusActivity status)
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
