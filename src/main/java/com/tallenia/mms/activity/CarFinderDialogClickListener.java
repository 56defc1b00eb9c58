package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Passes true to logout (log out and leave); the 11/12/13 listeners pass false.
 */
final class CarFinderDialogClickListener 
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.logout(activity, true);
    }

    CarFinderDialogClickListener(CarFinderCameraActivity cameraActivity)
    {
        activity = cameraActivity;
    }

    final CarFinderCameraActivity activity;
}
