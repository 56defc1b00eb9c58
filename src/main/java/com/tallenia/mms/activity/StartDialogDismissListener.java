/*
 * Start-tab dialog button handler whose only effect on click is to set the activity's
 * onPasscodePage flag back to false.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class StartDialogDismissListener
  implements DialogInterface.OnClickListener
{
  final TabStartActivity activity;

  StartDialogDismissListener(TabStartActivity start)
  {
    this.activity = start;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.onPasscodePage = false;
  }
}
