package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Passes true to navigateWithConnectionTest (log out and leave); the 11/12/13 listeners pass false.
 */
final class CarFinderDialogClickListener 
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.navigateWithConnectionTest(activity, true);
    }

    CarFinderDialogClickListener(CarFinderCameraActivity cameraActivity)
    {
        activity = cameraActivity;
    }

    final CarFinderCameraActivity activity;
}
