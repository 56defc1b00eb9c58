/*
 * Watches device orientation events and, when the display rotation differs from the activity's
 * stored lastRotation, records the new rotation and calls setupHazardButton.
 */
package com.tallenia.mms.activity;

import android.content.Context;
import android.view.OrientationEventListener;

final class CarFinderOrientationListener extends OrientationEventListener
{

    final CarFinderCameraActivity activity;

    CarFinderOrientationListener(CarFinderCameraActivity cameraActivity, Context context)
    {
    	super(context);
        activity = cameraActivity;
    }

    @Override
    public final void onOrientationChanged(int orientation)
    {
        if (orientation == ORIENTATION_UNKNOWN)
        {
            return;
        }
        // A stored value of 999 switches the listener off, and every event is ignored until the
        // activity stores another value.
        if (activity.lastRotation == 999)
        {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // The orientation argument is in degrees and changes with every small tilt, so comparing
        // the display's rotation constant runs the hazard button setup only when the rotation
        // really changes.
        if (rotation == activity.lastRotation)
        {
            return;
        } else
        {
            activity.lastRotation = rotation;
            activity.setupHazardButton();
            return;
        }
    }
}
