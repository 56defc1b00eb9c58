/*
 * Status-tab dialog key handler that swallows the search key by returning true for it. Returning
 * false for all other keys leaves them to the dialog.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class StatusDialogKeyListener
  implements DialogInterface.OnKeyListener
{
  final TabStatusActivity activity;

  StatusDialogKeyListener(TabStatusActivity status)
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
