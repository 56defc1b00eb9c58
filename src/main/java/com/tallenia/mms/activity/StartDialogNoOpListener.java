/*
 * Start-tab dialog button handler that only stores the activity reference; its onClick body is
 * empty, so a click changes nothing.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class StartDialogNoOpListener
  implements DialogInterface.OnClickListener
{
  final TabStartActivity activity;

  StartDialogNoOpListener(TabStartActivity start)
  {
    this.activity = start;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
