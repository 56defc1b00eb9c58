/*
 * Runs on a Timer thread and tries logout at most twice. It then always sends empty message 0 to
 * replyHandler, so the receiver is notified even when every attempt fails.
 */
package com.tallenia.mms.net;

import android.os.Handler;

import com.tallenia.mms.activity.BaseActivity;
import com.tallenia.mms.util.AppUtils;

import java.util.TimerTask;

final class ResponsePollTask extends TimerTask {
	final BaseActivity activity;
	final String authInfo;
	final Handler replyHandler;

	/**
	 * Constructor.
	 */
	ResponsePollTask(final BaseActivity activity, final String authInfo, final Handler replyHandler) {
		this.activity = activity;
		this.authInfo = authInfo;
		this.replyHandler = replyHandler;
	}

	/**
	 * Sends a logout request (at most two attempts) and then notifies the handler.
	 */
	@Override
	public final void run() {
		String response;
		for (int i = 0; i < 2; ++i) {
			try {
				response = VehicleApi.logout(activity.getApplicationContext(), authInfo);
				// Both null (success) and a non-empty error code stop the retries. An empty
				// string, from being offline or from a reply with neither element, or an
				// exception, leads to one more attempt.
				if (response == null) {	//response=success
					break;	//break for-loop
				}
				if (response.length() != 0) {	//エラーコードを受信した場合
					break;
				}
			} catch (final Exception e) {
				activity.getApplicationContext();
				AppUtils.logError();
			}
		}
		replyHandler.sendEmptyMessage(0);
	}
}
