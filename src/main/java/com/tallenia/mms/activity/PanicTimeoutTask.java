/*
 * Timer task that polls for the panic command's result. With no trackingId it only cancels the
 * timer. It finishes when queryResultOk returns true, or when commandResultCode is still null
 * after five retried polls. Finishing resets the status view, cancels the delayed task, clears
 * trackingId, cancels the timer and sends message 0 to commandHandler. A false result with a
 * non-null commandResultCode leaves the timer running for the next tick.
 */
package com.tallenia.mms.activity;

import com.tallenia.mms.util.AppUtils;

import java.util.TimerTask;

// poll for the command result until it arrives or the retries run out
final class PanicTimeoutTask extends TimerTask {

    final TabPanicActivity activity;

    PanicTimeoutTask(TabPanicActivity tabPanicActivity) {
        activity = tabPanicActivity;
    }

    @Override
    public final void run() {
        activity.getApplicationContext();
        AppUtils.trace();
        if (activity.trackingId == null) {
            // cancel stops further runs of this timer and purge removes cancelled tasks from its
            // queue. The field is then nulled.
            if (activity.timer != null) {
                activity.getApplicationContext();
                AppUtils.trace();
                activity.timer.cancel();
                activity.timer.purge();
                activity.timer = null;
            }
            return;
        }

        if (activity.queryResultOk()) {
            // completed
            activity.resetStatusView();
            activity.cancelDelayedTask();
            activity.trackingId = null;
            if (activity.timer != null) {
                activity.getApplicationContext();
                AppUtils.trace();
                activity.timer.cancel();
                activity.timer.purge();
                activity.timer = null;
            }
            activity.commandHandler.sendEmptyMessage(0);
        } else
        {
            if (activity.commandResultCode == null) {
                // no response back yet
                if (activity.retryCount < 5) {
                    activity.retryCount++;
                    return;
                }

                // The count is reset before cleanup, so the next tracked command starts counting
                // from zero.
                activity.retryCount = 0;

                // completed
                activity.resetStatusView();
                activity.cancelDelayedTask();
                activity.trackingId = null;
                if (activity.timer != null) {
                    activity.getApplicationContext();
                    AppUtils.trace();
                    activity.timer.cancel();
                    activity.timer.purge();
                    activity.timer = null;
                }
                activity.commandHandler.sendEmptyMessage(0);
            }
        }
    }
}
