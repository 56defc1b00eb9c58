/*
 * Ends the given activity when a message arrives. It logs, then dismisses alert dialog 104,
 * logging rather than propagating an IllegalArgumentException, then opens LoginActivity unless
 * skipLogin is set, and finally finishes the activity.
 */
package com.tallenia.mms.net;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tallenia.mms.activity.BaseActivity;
import com.tallenia.mms.activity.LoginActivity;
import com.tallenia.mms.util.AppUtils;

final class ExitHandler implements Handler.Callback {
	final BaseActivity activity;
	final boolean skipLogin;

	/**
	 * Constructor.
	 */
	ExitHandler(final BaseActivity activity, final boolean skipLogin) {
		this.activity = activity;
		this.skipLogin = skipLogin;
	}

	/**
	 * Handler内に記載された処理を実行する。
	 */
	@Override
	public final boolean handleMessage(final Message message) {
		//ロガー：開始ログの出力
		activity.getApplicationContext();
		AppUtils.logSuccess();
		try {
			activity.dismissAlertDialog(104);
		} catch (final IllegalArgumentException e) {
			//ロガー：エラーログの出力
			activity.getApplicationContext();
			AppUtils.logError();
		}
		// With skipLogin true the activity only finishes; returning true marks the message as
		// handled.
		if (!skipLogin) {
			final Intent intent = new Intent(activity.getApplication(), LoginActivity.class);
			activity.startActivity(intent);
		}
		activity.finish();
		return true;
	}
}
