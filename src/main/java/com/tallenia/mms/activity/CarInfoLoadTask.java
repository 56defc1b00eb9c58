/*
 * Background task that fetches vehicle data through VehicleApi for a BaseActivity, records the
 * outcome in shared preferences and reports back through a Handler. onPreExecute loads the
 * preferences that fetchAuthInfo needs, and for some task types either shows progress dialog 104
 * or disables the run when center info is recent. The background step makes up to two attempts and
 * treats a null reply as success. onPostExecute closes the type's progress dialog, may show an
 * alert for an error code, and sends the handler a message chosen from the task type and the
 * forced flag.
 */
package com.tallenia.mms.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.WindowManager;

import com.tallenia.mms.R;
import com.tallenia.mms.net.RemoteHelper;
import com.tallenia.mms.net.VehicleApi;
import com.tallenia.mms.util.AppUtils;

import java.util.Date;

/**
 * car info load task
 **/
public final class CarInfoLoadTask
	extends AsyncTask {
	/** activity. */
	private final BaseActivity activity;
	/**
	 * Cleared in onPreExecute when a recent fetch makes this run unnecessary; once false, the
	 * background work and both completion callbacks return at once.
	 */
	private boolean enabled = true;
	/**
	 * Decides whether the ECU timestamp is refreshed and whether refresh-type tasks show alerts;
	 * onPostExecute rewrites it to choose the handler message.
	 */
	private boolean forced;
	/** task type. */
	private int taskType;
	/** handler. */
	private Handler handler;
	/** shared preferences. */
	private SharedPreferences prefs;
	/** signal strength value. */
	private int[] signalLevels = new int[3];

	public CarInfoLoadTask(BaseActivity activity, int taskType, Handler handler,
		boolean forced, int[] signalLevels) {
		activity.getApplicationContext();
		AppUtils.logEnter();
		this.activity = activity;
		this.taskType = taskType;
		this.handler = handler;
		this.forced = forced;
		// The caller's array is kept by reference, so later writes to it are seen by signal
		// collection.
		this.signalLevels = signalLevels;
	}

	/**
	 * バックグラウンドで処理を行う。
	 **/
	@Override
	protected final Object doInBackground(Object[] params) {
		// The result is null on success, a code string on error, or empty when both attempts
		// threw.
		return fetchAuthInfo();
	}

	/**
	 * 認証情報取得.
	 **/
	private String fetchAuthInfo() {
		activity.getApplicationContext();
		AppUtils.logEnter();
		if(!enabled) {
			return null;
		}
		// up to two attempts; an empty result marks a failure
		int retryCount = 0;
		String retCarInfo = null;
		// Any normal return, even null, leaves the loop through break; only exceptions repeat it,
		// so two exceptions leave retCarInfo empty.
		do {
			try {
				// task cancel check
				if(isCancelled()) {
					return null;
				}
				// signal collect
				if(AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
					// Signal data is collected before and after the request, and after a failure,
					// only while signal logging is on.
					RemoteHelper.collectSignalInfo(activity, signalLevels);
				}
				retCarInfo = VehicleApi.fetchCarInfo(activity.getApplicationContext(),
					prefs.getString(activity.getString(R.string.prefs_authinfo), "0"));
				if(AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
					RemoteHelper.collectSignalInfo(activity, signalLevels);
				}
				break;
			} catch(Exception e) {
				// signal collect
				if(AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
					RemoteHelper.collectSignalInfo(activity, signalLevels);
				}
				activity.getApplicationContext();
				AppUtils.logError();
				retCarInfo = "";
				retryCount++;
			}
		} while(retryCount < 2);
		// task cancel check
		if(isCancelled()) {
			return null;
		}
		// 最終取得日時を保存
		final SharedPreferences.Editor editor = prefs.edit();
		// Any non-null string marks carInfoGet false.
		if(retCarInfo == null) {
			try {
				RemoteHelper.saveAuthFlags(activity.getApplicationContext());
				final long currentTime = new Date().getTime();
				// refresh ecu info
				if((taskType == 1
					|| taskType == 15
					|| taskType == 2
					|| taskType == 16
					|| taskType == 6
					|| taskType == 18
					|| taskType == 17) && forced) {
					editor.putLong(activity.getString(R.string.prefs_ecuInfoGetDate),
						currentTime);
				}
				editor.putLong(activity.getString(R.string.prefs_centerInfoGetDate), currentTime);
				editor.putBoolean(activity.getString(R.string.prefs_carInfoGet), true);
			} catch(Exception e) {
				activity.getApplicationContext();
				AppUtils.logError();
				// A failure here turns the result into the empty-string error for onPostExecute.
				retCarInfo = "";
			}
		} else {
			editor.putBoolean(activity.getString(R.string.prefs_carInfoGet), false);
		}
		// commit writes synchronously on this background thread, so the values are stored before
		// the result is delivered.
		editor.commit();

		return retCarInfo;
	}

	/**
	 * Carinfoタスク終了.
	 **/
	@Override
	protected final void onCancelled() {
		if(!enabled) {
			return;
		}
		if(taskType == 3 || taskType == 0) {
			dismissProgressDialog(104);
		}
	}

	@Override
	protected final void onPostExecute(Object obj) {
		final String retCarInfo = (String) obj;
		activity.getApplicationContext();
		AppUtils.logEnter();
		if(!enabled) {
			return;
		}
		// Type 6, type 3's sibling types not listed here, and any other unlisted type close no
		// progress dialog.
		if(taskType == 3 || taskType == 0 || taskType == 4 || taskType == 5
			|| taskType == 17 || taskType == 19) {
			dismissProgressDialog(104);
		} else if(taskType == 18) {
			dismissProgressDialog(111);
		} else if(taskType == 1 || taskType == 15) {
			dismissProgressDialog(103);
		} else if(taskType == 2 || taskType == 16 || taskType == 14) {
			dismissProgressDialog(102);
		}
		// Success shows no alert and keeps forced as given; a code produces an alert only when
		// forced is set or the type is outside 1, 2, 14, 15, 16, 17 and 18.
		if(retCarInfo == null) {
			try {
				RemoteHelper.saveAuthFlags(activity.getApplicationContext());
			} catch(Exception e) {
				activity.getApplicationContext();
				AppUtils.logError();
			}
		} else if(forced
			|| taskType != 1 && taskType != 15 && taskType != 2 && taskType != 16
				&& taskType != 14 && taskType != 17 && taskType != 18) {
			// Known server codes map to fixed alerts and clear forced, so the handler later
			// receives 0.
			if(retCarInfo.equals("APP-0007")
				|| retCarInfo.equals("APA-0009")
				|| retCarInfo.equals("APA-0024")
				|| retCarInfo.equals("APA-0030")) {
				showAlertDialog(11);
				forced = false;
			} else if(retCarInfo.equals("APA-0011")) {
				showAlertDialog(13);
				forced = false;
			} else if(retCarInfo.equals("APA-0002")) {
				showAlertDialog(12);
				forced = false;
			} else if(retCarInfo.equals("ZZZZ-99999")) {
				showAlertDialog(22);
				forced = false;
				// other
			} else if(retCarInfo.length() == 0) {
				if(taskType == 0) {
					showAlertDialog(40);
					forced = false;
				} else if(taskType == 1) {
					forced = true;
				} else if(taskType == 2) {
					showAlertDialog(36);
					forced = false;
				} else if(taskType == 15 || taskType == 17) {
					forced = true;
				} else if(taskType == 16) {
					showAlertDialog(37);
					forced = false;
				} else if(taskType == 18) {
					showAlertDialog(114);
					forced = false;
				}
				// other error
			} else {
				if(taskType == 0) {
					showAlertDialog(40);
					forced = false;
				} else if(taskType == 1) {
					forced = true;
				} else if(taskType == 2) {
					showAlertDialog(36);
					forced = false;
				} else if(taskType == 15 || taskType == 17) {
					forced = true;
				} else if(taskType == 16) {
					showAlertDialog(37);
					forced = false;
				} else if(taskType == 18) {
					showAlertDialog(114);
					forced = false;
				}
			}
		}
		// Type 15 run with forced and an empty result keeps forced true, so the handler receives
		// 15; the same run ending with APA-0011 sends 0. Type 3 sends nothing.
		if(taskType == 0 || taskType == 4 || taskType == 5 || taskType == 19) {
			handler.sendEmptyMessage(0);
		} else if(taskType == 1 || taskType == 2
			|| taskType == 15 || taskType == 16
			|| taskType == 17 || taskType == 18) {
			if(forced) {
				handler.sendEmptyMessage(taskType);
			} else {
				handler.sendEmptyMessage(0);
			}
		} else if(taskType == 14) {
			handler.sendEmptyMessage(taskType);
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.getApplicationContext();
		AppUtils.logEnter();
		// Loaded before the type check so that fetchAuthInfo has prefs even for types that skip
		// the rest.
		prefs = activity.getSharedPreferences(activity.getString(R.string.preference_name),
			Context.MODE_PRIVATE);
		if(!(taskType == 3 || taskType == 0
			|| taskType == 4
			|| taskType == 5
			|| taskType == 19)) {
			return;
		}
		// Types 3, 4, 5 and 19 are skipped when center info was never fetched or fetched under an
		// hour ago: a fetch 30 minutes back gives 1800000, below 3600000, so enabled becomes
		// false.
		if(taskType != 0) {
			final long centerInfoGetDate = prefs.getLong(
				activity.getString(R.string.prefs_centerInfoGetDate), -1L);
			if((new Date()).getTime() - centerInfoGetDate < 3600000L
				|| centerInfoGetDate == -1L) {
				enabled = false;
				return;
			}
		}
		((AppBean) activity.getApplication()).setWifiChecked(true);
		showAlertDialog(104);
	}

	/**
	 * Dismisses the given dialog and clears the keep-screen-on flag.
	 **/
	private void dismissProgressDialog(int dialogId) {
		final AppBean global = (AppBean) activity.getApplication();
		try {
			activity.dismissAlertDialog(dialogId);
			// Type 3 leaves the parent window's keep-screen-on flag untouched.
			if(taskType != 3) {
				activity.getParent().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			global.setWifiChecked(false);
		} catch(IllegalArgumentException e) {
			// An IllegalArgumentException from the try is logged only while the app's result code
			// is zero or less.
			if(global.getResultCode() <= 0) {
				activity.getApplicationContext();
				AppUtils.logError();
			}
		}
	}

	private void showAlertDialog(int dialogId) {
		activity.showAlertDialog(dialogId);
	}
}
