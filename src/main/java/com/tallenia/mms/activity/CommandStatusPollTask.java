/*
 * Timer task that polls the parent start screen for the outcome of a pending command and stops
 * polling once the outcome is settled. Each run reads the activity's trackingId, commandResultCode
 * and retryCount and calls its checkCommandResult. On success, or after the retries run out, it
 * clears the tracking id, resets the counters, cancels the timer and posts an empty message to
 * resultHandler. The activity's pollTimer is shared state: this task cancels, purges and nulls it,
 * so later null checks see that no timer is running.
 */
package com.tallenia.mms.activity;

import java.util.TimerTask;

import com.tallenia.mms.util.AppUtils;

final class CommandStatusPollTask extends TimerTask
{

    CommandStatusPollTask(TabStartActivity parent)
    {
        activity = parent;
    }

    public final void run()
    {
        activity.getApplicationContext();
        AppUtils.logDebug();
        // A null trackingId means no command is pending, so the timer is stopped without notifying
        // resultHandler.
        if (activity.trackingId == null) {
            if (activity.pollTimer != null) {
                activity.getApplicationContext();
                AppUtils.logDebug();
                activity.pollTimer.cancel();
                activity.pollTimer.purge();
                activity.pollTimer = null;
            }
        } else if (activity.checkCommandResult()) {
            // checkCommandResult returned true, so the command has finished: polling ends and
            // resultHandler is woken with what=0.
            activity.trackingId = null;
            activity.resetCommandCounter();
            activity.cancelStatusCheck();
            if (activity.pollTimer != null) {
                activity.getApplicationContext();
                AppUtils.logDebug();
                activity.pollTimer.cancel();
                activity.pollTimer.purge();
                activity.pollTimer = null;
            }
            activity.resultHandler.sendEmptyMessage(0);
        } else {
            new StringBuilder("commandRsultCd=").append(activity.commandResultCode);
            activity.getApplicationContext();
            AppUtils.logDebug();
            // Only a still-null result code counts toward the retries. A non-null code that failed
            // the check leaves the timer running and changes nothing.
            if (activity.commandResultCode == null) {
                // poll again a few times before giving up
                if (activity.retryCount < 5) {
                    new StringBuilder("GETCOMMANDSTATE RETRY:").append(activity.retryCount);
                    activity.getApplicationContext();
                    AppUtils.logDebug();
                    // Trace: retryCount goes from 0 to 5 over five runs. The next null-result run
                    // sees 5, fails the test and gives up.
                    activity.retryCount++;
                    return;
                }
                // Resetting to 0 gives the next command a full retry budget. The teardown then
                // matches the success path.
                activity.retryCount = 0;
                activity.trackingId = null;
                activity.resetCommandCounter();
                activity.cancelStatusCheck();
                if (activity.pollTimer != null) {
                    activity.getApplicationContext();
                    AppUtils.logDebug();
                    activity.pollTimer.cancel();
                    activity.pollTimer.purge();
                    activity.pollTimer = null;
                }
                activity.resultHandler.sendEmptyMessage(0);
            }
        }
    }

    final TabStartActivity activity;
}
