/*
 * Timer task that polls the command result for the owning task every 2 seconds on pollTimer. It
 * stops the timer and posts an empty message to resultHandler once checkResult succeeds, or when a
 * null result arrives after retryCount has already reached 5. A null tracking id makes it stop the
 * timer without posting.
 */
package com.tallenia.mms.activity;

import com.tallenia.mms.util.AppUtils;

import java.util.TimerTask;

final class StatusResultPollTask extends TimerTask {

	final RemoteStatusTask owner;

	StatusResultPollTask(final RemoteStatusTask remoteStatusTask) {
		owner = remoteStatusTask;
	}

	@Override
	public final void run() {
		owner.activity.getApplicationContext();
		AppUtils.logDebug();

		if (owner.trackingId == null) {

			if (owner.pollTimer != null) {
				owner.activity.getApplicationContext();
				AppUtils.logDebug();

				owner.pollTimer.cancel();
				owner.pollTimer.purge();
				owner.pollTimer = null;
			}

			return;
		}

		if (owner.checkResult()) {
			owner.trackingId = null;
			if (owner.pollTimer != null) {
				owner.activity.getApplicationContext();
				AppUtils.logDebug();
				owner.pollTimer.cancel();
				owner.pollTimer.purge();
				owner.pollTimer = null;
			}
			owner.resultHandler.sendEmptyMessage(0);

			return;
		}
		// A "0" result keeps polling without touching retryCount; only null results count toward
		// the limit of 5, and from 0 the sixth null ends the polling.
		if (owner.result == null) {
			if (owner.retryCount < 5) {
				owner.retryCount = 1+ owner.retryCount;
				return;
			}
			owner.retryCount = 0;
			owner.trackingId = null;
			if (owner.pollTimer != null) {
				owner.activity.getApplicationContext();
				AppUtils.logDebug();
				owner.pollTimer.cancel();
				owner.pollTimer.purge();
				owner.pollTimer = null;
			}	owner.resultHandler.sendEmptyMessage(0);

			return;
		}
	}
}
