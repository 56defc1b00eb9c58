/*
 * Counts the activity's remainingSeconds down by one on each run and reposts itself on uiHandler
 * 1000 ms later, so it ticks once a second.
 */
package com.tallenia.mms.activity;

// count the remaining seconds down once a second
final class CountdownRunnable implements Runnable {

    final TabLockActivity activity;

    CountdownRunnable(TabLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // When the count is 1 it drops to 0, and stopCountdown runs instead of a repost, which
        // ends the loop.
        if (activity.remainingSeconds == 1) {
            --activity.remainingSeconds;
            activity.stopCountdown();
        } else {
            --activity.remainingSeconds;
            activity.uiHandler.postDelayed(this, 1000);
        }
    }
}
