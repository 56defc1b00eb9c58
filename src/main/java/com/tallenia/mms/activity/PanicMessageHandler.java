package com.tallenia.mms.activity;

import android.os.Handler;
import android.os.Message;

import com.tallenia.mms.tracking.AppUtils;

/**
 * Maps activity.commandResultCode to an alert plus the ready and button state; every message is
 * reported handled.
 */
final class PanicMessageHandler
    implements Handler.Callback
{

    PanicMessageHandler(TabPanicActivity tabpanicactivity)
    {
        activity = tabpanicactivity;
    }

    @Override
    public final boolean handleMessage(Message message)
    {
        activity.getApplicationContext();
        AppUtils.trace();
        TabPanicActivity.stopProgress(activity);
        if (activity.timer != null)
        {
            activity.getApplicationContext();
            AppUtils.trace();
            // Stopped first so no task left on this timer runs after the result is handled.
            activity.timer.cancel();
            activity.timer.purge();
            activity.removeTimer();
        }
        // Null counts as failure; the APP-/APA- codes below only show an alert and leave ready
        // state and buttons as they were.
        if (activity.commandResultCode == null)
        {
            activity.showAlert(23);
            activity.app.setReady(true);
            TabPanicActivity.setButtonsEnabled(activity, false);
        } else
        if (activity.commandResultCode.equals("1"))
        {
            // INVISIBLE (4) hides the text but keeps its layout space.
            activity.statusText.setVisibility(4);
            activity.app.setReady(true);
            TabPanicActivity.setButtonsEnabled(activity, activity.resumed2);
        } else
        if (activity.commandResultCode.equals("APP-0007") || activity.commandResultCode.equals("APA-0009") || activity.commandResultCode.equals("APA-0030"))
            activity.showAlert(11);
        else
        if (activity.commandResultCode.equals("APA-0011"))
            activity.showAlert(13);
        else
        if (activity.commandResultCode.equals("APA-0002"))
            activity.showAlert(12);
        else
        if (activity.commandResultCode.equals("9999"))
        {
            // The command is cancelled only while a progress dialog exists; alert 99 shows
            // regardless.
            if (activity.progressDialog != null)
            {
                activity.removeAlert(111);
                TabPanicActivity.cancelCommand(activity);
                activity.app.setBusy(false);
            }
            // FLAG_KEEP_SCREEN_ON (128) is cleared on the parent activity's window.
            activity.getParent().getWindow().clearFlags(128);
            activity.showAlert(99);
        } else
        if (activity.commandResultCode.equals("CMA-0029") || activity.commandResultCode.equals("CMA-0035") || activity.commandResultCode.equals("SYS-0002"))
        {
            activity.showAlert(117);
            activity.app.setReady(true);
            TabPanicActivity.setButtonsEnabled(activity, false);
        } else
        if (activity.commandResultCode.equals("CMA-0053"))
        {
            activity.showAlert(118);
            activity.app.setReady(true);
            TabPanicActivity.setButtonsEnabled(activity, false);
        } else
        if (activity.commandResultCode.equals("CMA-0054"))
        {
            activity.showAlert(119);
            activity.app.setReady(true);
            TabPanicActivity.setButtonsEnabled(activity, false);
        } else
        if (activity.commandResultCode.equals("CMR-0002"))
        {
            activity.showAlert(120);
            activity.app.setReady(true);
            TabPanicActivity.setButtonsEnabled(activity, false);
        } else
        {
            activity.showAlert(113);
            activity.app.setReady(true);
            TabPanicActivity.setButtonsEnabled(activity, false);
        }
        return true;
    }

    final TabPanicActivity activity;
}
