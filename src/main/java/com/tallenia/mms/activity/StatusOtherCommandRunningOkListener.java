/*
 * Accepts a dialog click and ignores it, so whichever button index arrives, the status activity
 * gets no call from here.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class StatusOtherCommandRunningOkListener
  implements DialogInterface.OnClickListener
{
  final TabStatusActivity activity;

  StatusOtherCommandRunningOkListener(TabStatusActivity status)
  {
    this.activity = status;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
