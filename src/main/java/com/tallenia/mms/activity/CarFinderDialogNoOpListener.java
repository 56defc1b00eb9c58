/*
 * Dialog button listener whose onClick body is empty, so pressing the button starts no action in
 * the car finder screen.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class CarFinderDialogNoOpListener
        implements DialogInterface.OnClickListener
{

    CarFinderDialogNoOpListener(CarFinderCameraActivity parent)
    {
        activity = parent;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
    }

    final CarFinderCameraActivity activity;
}
