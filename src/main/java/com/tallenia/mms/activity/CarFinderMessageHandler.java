/*
 * Handler callback for the car finder camera activity: each message marks the app data as not
 * loaded, shows alert dialog 108 when the message code is 17, then restarts the car finder.
 */
package com.tallenia.mms.activity;

import android.os.Message;

import com.tallenia.mms.util.AppUtils;

final class CarFinderMessageHandler 
implements android.os.Handler.Callback
{

    final CarFinderCameraActivity activity;

    CarFinderMessageHandler(CarFinderCameraActivity cameraActivity)
    {
        activity = cameraActivity;
    }

    @Override
    public final boolean handleMessage(Message msg)
    {
        activity.getApplicationContext();
        AppUtils.logDebug();
        activity.appBean.setDataLoaded(false);
        if (msg.what == 17)
        {
            activity.showAlertDialog(108);
        }
        activity.startCarFinder();
        return true;
    }
}
