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
                activity.cancelTimer();
            }
            return;
        }

        if (activity.checkCommandResult()) {
            // completed
            activity.resetStatusView();
            activity.clearCommandState();
            if (activity.timer != null) {
                activity.getApplicationContext();
                AppUtils.trace();

                activity.timer.cancel();
                activity.timer.purge();
                activity.cancelTimer();
            }
            activity.statusHandler.sendEmptyMessage(0);
        } else {
            if (activity.commandResult == null) {
                // no response back yet
                if (activity.retryCount < 5) {
                    activity.retryCount++;
                    return;
                }
                // Timing out shows the retry dialog first, then does the same cleanup and report
                // as success.
                activity.showRetryDialog();

                // completed
                activity.resetStatusView();
                activity.clearCommandState();
                if (activity.timer != null) {
                    activity.getApplicationContext();
                    AppUtils.trace();

                    activity.timer.cancel();
                    activity.timer.purge();
                    activity.cancelTimer();
                }
                activity.statusHandler.sendEmptyMessage(0);
            }
        }
    }
}
