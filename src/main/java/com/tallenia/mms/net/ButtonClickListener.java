/*
 * Click handler, attached to the OK button in RemoteHelper.createWebDialog, that asks the activity
 * to dismiss its alert dialog using the stored code.
 */
package com.tallenia.mms.net;

import android.view.View;

import com.tallenia.mms.activity.BaseActivity;

final class ButtonClickListener
  implements View.OnClickListener
{
  final BaseActivity activity;
  final int buttonCode;
  
  ButtonClickListener(BaseActivity activity, int buttonCode)
  {
    this.activity = activity;
    this.buttonCode = buttonCode;
  }
  
  @Override
  public final void onClick(View view)
  {
    activity.dismissAlertDialog(buttonCode);
  }
}
