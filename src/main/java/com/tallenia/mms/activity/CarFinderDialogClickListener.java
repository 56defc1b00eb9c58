package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Passes true to handleDialogButton, whereas the panic-tab listeners pass false to theirs.
 */
final class CarFinderDialogClickListener 
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.handleDialogButton(true);
    }

    CarFinderDialogClickListener(CarFinderCameraActivity carfindercameraactivity)
    {
        activity = carfindercameraactivity;
    }

    final CarFinderCameraActivity activity;
}
