/*
 * Handles the message sent when a panic request or poll finishes. If tracking is still on, it sets
 * forcedRefresh, resets retryCount and starts polling every 5000 ms. Otherwise it refreshes the
 * view, tears down the progress dialog and delayed task, and clears trackingId. When errorCode is
 * set, it then maps the code to one numbered alert dialog, with 113 for any code not listed.
 */
package com.tallenia.mms.activity;

import android.os.Handler;
import android.os.Message;

import com.tallenia.mms.util.AppUtils;

// update UI to reflect current alert status
final class PanicStatusHandler implements Handler.Callback {

    final TabPanicActivity activity;

    PanicStatusHandler(TabPanicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        StringBuilder sb = new StringBuilder("START:errorCode=");
        sb.append(activity.errorCode);
        activity.getApplicationContext();
        AppUtils.trace();

        // The static worker thread is cleared on every message, before either branch.
        TabPanicActivity.panicThread = null;
        // While tracking is still set, the result is marked forced and polled, with no dialog.
        if (!activity.tracking) {
            activity.refreshState(false);
            // The progress dialog is dismissed by id 111 only when one is present, and the
            // wifi-checked flag is reset with it.
            if (activity.progressDialog != null) {
                activity.dismissAlertDialog(111);
                activity.progressDialog = null;
                activity.app.setWifiChecked(false);
            }
            activity.panicRunning = false;
            activity.resetStatusView();
            activity.cancelDelayedTask();
            activity.trackingId = null;

            // A null errorCode means there is no error to report, so the handler returns without a
            // dialog.
            if (activity.errorCode == null) {
                return true;
            }

            // set error message if applicable
            if (activity.errorCode.equals("APA-0012")) {
                activity.showAlertDialog(115);
            } else if (activity.errorCode.equals("APP-0007") || activity.errorCode.equals("APA-0009")
                    || activity.errorCode.equals("APA-0024") || activity.errorCode.equals("APA-0030")) {
                activity.showAlertDialog(11);
            } else if (activity.errorCode.equals("APA-0011")) {
                activity.showAlertDialog(13);
            } else if (activity.errorCode.equals("APA-0002")) {
                activity.showAlertDialog(12);
            } else if (activity.errorCode.equals("ZZZZ-99999")) {
                activity.showAlertDialog(22);
            } else if (activity.errorCode.equals("APA-0032")) {
                activity.showAlertDialog(112);
            } else {
                activity.showAlertDialog(113);
            }
        } else {
            activity.forcedRefresh = true;
            // retryCount restarts at 0 so that the timeout task gets its full allowance of empty
            // polls for this command.
            activity.retryCount = 0;
            activity.startTimer(5000L);
        }
        return true;
    }

}
