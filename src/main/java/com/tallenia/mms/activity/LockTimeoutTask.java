package com.tallenia.mms.activity;

import com.tallenia.mms.util.AppUtils;

import java.util.TimerTask;

// poll for the reported result until it arrives or the retries run out
final class LockTimeoutTask extends TimerTask {

    final TabLockActivity activity;

    LockTimeoutTask(TabLockActivity tabLockActivity) {
        activity = tabLockActivity;
    }

    /**
     * Runs on the Timer's thread on each tick. The final outcome is handed to statusHandler as
     * message 0.
     */
    @Override
    public final void run() {
        activity.getApplicationContext();
        AppUtils.trace();
        // Without a tracking id no command is pending, so the timer stops and nothing is reported.
        if (activity.trackingId == null) {
            if (activity.timer != null) {
                activity.getApplicationContext();
                AppUtils.trace();

                activity.timer.cancel();
                activity.timer.purge();
                activity.timer = null;
            }
            return;
        }

        if (activity.checkCommandResult()) {
            // completed
            activity.stopCountdown();
            TabLockActivity.clearPendingCommand(activity);
            if (activity.timer != null) {
                activity.getApplicationContext();
                AppUtils.trace();

                activity.timer.cancel();
                activity.timer.purge();
                activity.timer = null;
            }
            activity.statusHandler.sendEmptyMessage(0);
        } else {
            if (activity.commandResult == null) {
                // no response back yet
                if (activity.retryCount < 5) {
                    activity.retryCount++;
                    return;
                }
                // Timing out resets the retry count, then does the same cleanup and report as
                // success; the null result makes LockStatusHandler show dialog 23.
                activity.retryCount = 0;

                // completed
                activity.stopCountdown();
                TabLockActivity.clearPendingCommand(activity);
                if (activity.timer != null) {
                    activity.getApplicationContext();
                    AppUtils.trace();

                    activity.timer.cancel();
                    activity.timer.purge();
                    activity.timer = null;
                }
                activity.statusHandler.sendEmptyMessage(0);
            }
        }
    }
}
