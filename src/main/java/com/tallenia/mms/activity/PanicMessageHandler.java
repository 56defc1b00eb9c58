/*
 * Handles the message that reports a panic command's result on the panic tab. It clears the status
 * view and any running timer, then picks an alert and a follow-up from the activity's
 * commandResultCode. It shares state with the activity: the timer, the progress dialog, the
 * app-wide loaded and Wi-Fi flags, and forcedRefresh.
 */
package com.tallenia.mms.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.tallenia.mms.util.AppUtils;

final class PanicMessageHandler
    implements Handler.Callback
{

    PanicMessageHandler(TabPanicActivity tabPanicActivity)
    {
        activity = tabPanicActivity;
    }

    /**
     * The message's contents are not read; the outcome depends only on fields the activity set
     * before sending it.
     */
    @Override
    public final boolean handleMessage(Message message)
    {
        activity.getApplicationContext();
        AppUtils.trace();
        // The status view is reset before any branch, so every result first clears the in-progress
        // display.
        activity.resetStatusView();
        if (activity.timer != null)
        {
            activity.getApplicationContext();
            AppUtils.trace();
            // The timer is cancelled and purged, then set to null so later null checks find no
            // timer.
            activity.timer.cancel();
            activity.timer.purge();
            activity.timer = null;
        }
        // The null test must come before the equals calls below, which would throw on a null code.
        if (activity.commandResultCode == null)
        {
            activity.showAlertDialog(23);
            activity.app.setDataLoaded(true);
            activity.refreshState(false);
        } else
        if (activity.commandResultCode.equals("1"))
        {
            activity.statusText.setVisibility(View.INVISIBLE);
            activity.app.setDataLoaded(true);
            // Only on success does the refresh use the activity's forcedRefresh flag; the other
            // branches that refresh pass false.
            activity.refreshState(activity.forcedRefresh);
        } else
        if (activity.commandResultCode.equals("APP-0007") || activity.commandResultCode.equals("APA-0009") || activity.commandResultCode.equals("APA-0030"))
            activity.showAlertDialog(11);
        else
        if (activity.commandResultCode.equals("APA-0011"))
            activity.showAlertDialog(13);
        else
        if (activity.commandResultCode.equals("APA-0002"))
            activity.showAlertDialog(12);
        else
        if (activity.commandResultCode.equals("9999"))
        {
            // The progress dialog is dismissed and cleared only if one exists, and the Wi-Fi check
            // flag is reset with it.
            if (activity.progressDialog != null)
            {
                activity.dismissAlertDialog(111);
                activity.progressDialog = null;
                activity.app.setWifiChecked(false);
            }
            // getParent() returns the activity that embeds this one and is null if it is not
            // embedded.
            activity.getParent().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity.showAlertDialog(99);
        } else
        if (activity.commandResultCode.equals("CMA-0029") || activity.commandResultCode.equals("CMA-0035") || activity.commandResultCode.equals("SYS-0002"))
        {
            // Any of these three codes gives the same alert, followed by a non-forced refresh.
            activity.showAlertDialog(117);
            activity.app.setDataLoaded(true);
            activity.refreshState(false);
        } else
        if (activity.commandResultCode.equals("CMA-0053"))
        {
            activity.showAlertDialog(118);
            activity.app.setDataLoaded(true);
            activity.refreshState(false);
        } else
        if (activity.commandResultCode.equals("CMA-0054"))
        {
            activity.showAlertDialog(119);
            activity.app.setDataLoaded(true);
            activity.refreshState(false);
        } else
        if (activity.commandResultCode.equals("CMR-0002"))
        {
            activity.showAlertDialog(120);
            activity.app.setDataLoaded(true);
            activity.refreshState(false);
        } else
        {
            // Any code not listed above, for example an empty string, ends here with the general
            // alert and a non-forced refresh.
            activity.showAlertDialog(113);
            activity.app.setDataLoaded(true);
            activity.refreshState(false);
        }
        // Returning true tells the Handler the message is handled, so its own handleMessage does
        // not run.
        return true;
    }

    final TabPanicActivity activity;
}
