package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * The click does nothing here. Any dismissal comes from the dialog itself.
 */
final class CarFinderRetryDialogListener 
implements android.content.DialogInterface.OnClickListener
{

    final CarFinderCameraActivity activity;

    CarFinderRetryDialogListener(CarFinderCameraActivity cameraActivity)
    {
        activity = cameraActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
