/*
 * Camera screen dialog button handler. It stores the activity when built, and its onClick body is
 * empty, so a click changes no state.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class CameraDialogNoOpListener
  implements DialogInterface.OnClickListener
{
  final CarFinderCameraActivity activity;

  CameraDialogNoOpListener(CarFinderCameraActivity cameraActivity)
  {
    this.activity = cameraActivity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
