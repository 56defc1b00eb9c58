/*
 * Dialog button handler for the car finder camera screen. It keeps a reference to the activity,
 * but clicking it does nothing.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class CameraDialogCloseListener
  implements DialogInterface.OnClickListener
{
  final CarFinderCameraActivity activity;

  CameraDialogCloseListener(CarFinderCameraActivity cameraActivity)
  {
    this.activity = cameraActivity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
