/*
 * Dialog click listener that, for any button, opens the system location source settings screen
 * from the camera activity.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class LocationSettingsDialogListener 
implements android.content.DialogInterface.OnClickListener
{

    final CarFinderCameraActivity activity;

    LocationSettingsDialogListener(CarFinderCameraActivity cameraActivity)
    {
        activity = cameraActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Intent myIntent = new Intent();
        myIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task rather than in the
        // activity's task.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(myIntent);
    }
}
