/*
 * Start-tab dialog button handler that holds the activity but does nothing when clicked, because
 * its onClick body is empty.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class StartDialogIgnoreListener
  implements DialogInterface.OnClickListener
{
  final TabStartActivity activity;

  StartDialogIgnoreListener(TabStartActivity start)
  {
    this.activity = start;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
