package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class StatusDialogRetryCancelListenerK
  implements DialogInterface.OnClickListener
{
  final TabStatusActivity activity;

  StatusDialogRetryCancelListenerK(TabStatusActivity status)
  {
    this.activity = status;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Passes false, the same as the cancel listener.
    TabStatusActivity.showTerminationDialog(this.activity, false);
  }
}
