/*
 * Key handler for a status-tab dialog. It returns true for the search key, marking it as consumed,
 * and false for every other key, so those still reach the dialog.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class StatusDialogBackKeyListener
  implements DialogInterface.OnKeyListener
{
  final TabStatusActivity activity;

  StatusDialogBackKeyListener(TabStatusActivity status)
  {
    this.activity = status;
  }

  // Consumes the search key
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    return KeyEvent.KEYCODE_SEARCH == keyCode;
  }
}
