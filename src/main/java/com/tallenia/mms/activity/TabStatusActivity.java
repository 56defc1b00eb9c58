/*
 * Tab screen that shows vehicle status and runs two kinds of background task: a RemoteStatusTask
 * held in primaryTask and a RemoteCommandTask held in secondaryTask. onResume picks which task to
 * start from the stored tracking ID, the application's result code and its networkReady and
 * sessionActive flags. onPause cancels or halts those tasks, saves an unfinished tracking ID,
 * retry count and command to shared preferences, and sets both application flags to true for the
 * next resume. createAlertDialog maps numeric dialog types to alert, web-view or progress dialogs,
 * and the dialog listeners receive this activity to act on it.
 */
package com.tallenia.mms.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.tallenia.mms.R;
import com.tallenia.mms.net.RemoteHelper;
import com.tallenia.mms.util.AppUtils;

import java.util.Date;

/**
 * Status tab: shows the vehicle status and runs the status and engine command tasks.
 */
public class TabStatusActivity extends BaseActivity {
	/* status polling task */
	RemoteStatusTask primaryTask = null;

	/* engine start/stop command task */
	RemoteCommandTask secondaryTask = null;

	/* indicates current engine state. */
	int engineState;
	
	/**
	 * Found in onCreate and given refreshListener, which is a field initializer and so already
	 * exists when onCreate runs.
	 */
	private ImageButton refreshButton;
	
	/**
	 * Found in onCreate and wired to settingsListener in the same way as the refresh button.
	 */
	private ImageButton settingButton;

	/* progress dialog for loading messages */
	private ProgressDialog progressDialog = null;

	/* the application instance */
	AppBean appBean;

	/**
	 * Assigned only in onResume when the signal check is enabled, so it stays null otherwise;
	 * onPause uses it only under that same check.
	 */
	TelephonyManager telephonyManager = null;

	/**
	 * Used once per resume to read the current connection info, and only when the signal check is
	 * enabled.
	 */
	WifiManager wifiManager = null;

	/**
	 * Snapshot taken in onResume; it is not refreshed until the next resume.
	 */
	WifiInfo wifiInfo = null;

	/**
	 * Opened in onResume from the preference_name resource; onPause writes through it, so it
	 * depends on onResume having run first.
	 */
	private SharedPreferences prefs;

	/**
	 * Four slots by default; onResume replaces the array with the application's signal levels when
	 * the signal check is enabled.
	 */
	int[] signalLevels = new int[4];

	/**
	 * Logs out, then opens the login screen unless exitOnFinish is true; the signal values are
	 * collected first when the signal check is enabled.
	 */
	static void logout(TabStatusActivity activity, boolean exitOnFinish) {
		// Signal values are collected only when the signal check is enabled, and always before the
		// logout request.
		if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
			// Fills the activity's signalLevels array, which onResume may have replaced with the
			// application's array.
			RemoteHelper.collectSignalInfo(activity, activity.signalLevels);
		}
		// Sends the auth request last, so any signal values collected above come before it.
		RemoteHelper.startAuthRequest(activity, exitOnFinish);
	}

	/**
	 * Resets engineState to 0 and returns 0. With state 0, onPause stores command 4, and progress
	 * dialog type 105 uses the generic progress message.
	 */
	static int showDiagnosticMessage(TabStatusActivity activity) {
		activity.engineState = 0;
		return 0;
	}

	/**
	 * Inflates the tab layout, then attaches the refresh and settings click listeners. Both
	 * buttons must exist in tabstatus_activity or the setOnClickListener calls fail.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getApplicationContext();
		AppUtils.trace();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabstatus_activity);
		refreshButton = (ImageButton)findViewById(R.id.buttonRefresh);
		
		settingButton = (ImageButton)findViewById(R.id.settingButton_home);

		refreshButton.setOnClickListener(refreshListener);
		settingButton.setOnClickListener(settingsListener);
	}

	/**
	 * Intercepts the back key and shows confirmation dialog type 0 instead of the default back
	 * handling. Returning true consumes the event; every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		getApplicationContext();
		AppUtils.trace();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlertDialog(0);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Reads ActivityManager memory info and turns the byte counts into whole megabytes by dividing
	 * by 1024 twice. For example, 536870912 bytes becomes 512, and the int cast drops any
	 * fraction. It then defers to the superclass.
	 */
	@Override
	public void onLowMemory() {
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		"memoryInfo.availMem[MB] = ".concat(String.valueOf((int) (memoryInfo.availMem / 1024 / 1024)));
		getApplicationContext();
		AppUtils.trace();
		"memoryInfo.threshold[MB] = ".concat(String.valueOf((int ) (memoryInfo.threshold / 1024 / 1024)));
		getApplicationContext();
		AppUtils.trace();
		super.onLowMemory();
	}

	/**
	 * Halts work when the tab leaves the foreground. A RUNNING task is cancelled outright. A task
	 * in any other status has its tick, poll timer and countdown stopped, and if it holds a
	 * tracking ID, that ID is persisted so onResume can resume it.
	 */
	@Override
	protected void onPause() {
		getApplicationContext();
		AppUtils.trace();
		if (primaryTask != null) {
			// when task is running, make task cancelled
			if (primaryTask.getStatus() == AsyncTask.Status.RUNNING) {
				// cancel(true) lets the task's thread be interrupted rather than only flagged.
				primaryTask.cancel(true);
				if (progressDialog != null && progressDialog.isShowing()) {
					// Type 104 is the progress dialog shown for the status task. Nulling the field
					// prevents a later dismiss of the same dialog.
					dismissAlertDialog( 104 );
					progressDialog = null;
				}
				appBean.setWifiChecked(false);
			} else {
				// remaining process, timer and so on...
				primaryTask.stopTicking();
				// The status task may hold a chained nextTask, and that task's tick must be
				// stopped as well.
				if( primaryTask.nextTask != null ) primaryTask.nextTask.stopTicking();
				// A non-null pollTimer is treated as unfinished polling. Once the timer is nulled,
				// a second pause skips the save and dismiss below.
				if ( primaryTask.pollTimer != null ) {
					primaryTask.pollTimer.cancel();
					primaryTask.pollTimer.purge();
					primaryTask.pollTimer = null;
					
					// store the trackingID/retry count when an AsyncTask doesn't finish
					if ( primaryTask.getTrackingId() != null ) {
						// store tracking ID and retry count to shared preferences
						SharedPreferences.Editor editor = prefs.edit();
						// The tracking ID and retry count are read by onResume; a non-null
						// tracking ID makes it resume instead of starting fresh.
						editor.putString(getString(R.string.prefs_trackingId),
								primaryTask.getTrackingId());
						editor.putInt(getString(R.string.prefs_retryCount),
								primaryTask.getRetryCount());
						
						// store the command according to engineState.
						if ( engineState == 0 ) {
							// engineState maps to a stored command as 0→4, 1→0 and 2→1; any other
							// state stores no command.
							editor.putInt(getString(R.string.prefs_command), 4);
						} else if ( engineState == 1 ) {
							editor.putInt(getString(R.string.prefs_command), 0);
						} else if ( engineState == 2 ) {
							editor.putInt(getString(R.string.prefs_command), 1);
						}
						// commit writes synchronously, so the values are on disk before onPause
						// returns.
						editor.commit();
					}
					
					if (progressDialog != null && progressDialog.isShowing()) {
						dismissAlertDialog( 104 );
						progressDialog = null;
					}
					appBean.setWifiChecked(false);
				}
			}
			// Runs for the status task in both branches, whether it was cancelled or halted.
			primaryTask.stopCountdown();
			if( primaryTask.nextTask != null ) primaryTask.nextTask.stopCountdown();
		}
		// Mirrors the status-task handling for the command task, but uses progress dialog type 105
		// and resetRemainingDisplay in place of stopTicking.
		if (secondaryTask != null) {
			// when task is running
			if (secondaryTask.getStatus() == AsyncTask.Status.RUNNING) {
				secondaryTask.cancel(true);
				if (progressDialog != null && progressDialog.isShowing()) {
					dismissAlertDialog( 105 );
					progressDialog = null;
				}
				appBean.setWifiChecked(false);
			} else {
				// remaining process,timer and so on...
				secondaryTask.resetRemainingDisplay();
				if (secondaryTask.pollTimer != null) {
					secondaryTask.pollTimer.cancel();
					secondaryTask.pollTimer.purge();
					secondaryTask.pollTimer = null;
					
					// store the trackingID/retry count when an AsyncTask doesn't finish
					if ( secondaryTask.getTrackingId() != null ) {
						// store tracking ID and retry count to shared preferences
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(getString(R.string.prefs_trackingId),
								secondaryTask.getTrackingId());
						editor.putInt(getString(R.string.prefs_retryCount),
								secondaryTask.getRetryCount());
						
						// store the command according to engineState.
						if ( engineState == 0 ) {
							editor.putInt(getString(R.string.prefs_command), 4);
						} else if ( engineState == 1 ) {
							editor.putInt(getString(R.string.prefs_command), 0);
						} else if ( engineState == 2 ) {
							editor.putInt(getString(R.string.prefs_command), 1);
						}
						editor.commit();
					}

					if (progressDialog != null && progressDialog.isShowing()) {
						dismissAlertDialog( 105 );
						progressDialog = null;
					}
					appBean.setWifiChecked(false);
				}
			}
			// Runs whether the command task was cancelled or halted.
			secondaryTask.cancelCountdown();
		}

		// Setting both flags to true makes the next onResume without a tracking ID take the
		// networkReady and sessionActive branch, unless other code changes them first.
		appBean.setNetworkReady(true);
		appBean.setSessionActive(true);

		// Unregisters the signal-strength listener that onResume registered under the same
		// condition.
		if (AppUtils.isSignalLogEnabled(getApplicationContext()))
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onPause();
	}

	/**
	 * Starts exactly one task per resume. A stored tracking ID resumes work, using a command task
	 * for engine states 1 and 2 and a status task otherwise. Without one, the networkReady and
	 * sessionActive flags and the age of the stored center-info date choose the task type.
	 */
	@Override
	protected void onResume() {
		String trackingId;
		RemoteStatusTask task;
		long centerInfoDate;

		getApplicationContext();
		AppUtils.trace();
		// The superclass resume runs before any task is started.
		super.onResume();
		// Registers for signal-strength updates and captures the Wi-Fi info only when the signal
		// check is enabled; onPause undoes the registration.
		if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
			telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			wifiManager = (WifiManager) getApplicationContext().getSystemService(
					WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
		}

		// appBean is first set here, and onPause also relies on it.
		appBean = (AppBean) getApplication();
		
		if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
			// When the check is off, the default four-slot array is kept and passed to the tasks.
			signalLevels = appBean.getSignalLevels();	// 受信した車両情報のIdを取得
		}

		// read trackingId from shared preferences
		prefs = getSharedPreferences(getString(R.string.preference_name), MODE_PRIVATE);
		// The application's result code becomes engineState, which selects both the task here and
		// the command onPause stores.
		engineState = appBean.getResultCode();

		trackingId = prefs.getString(getString(R.string.prefs_trackingId), null);
		if (trackingId != null) {
			// States 1 and 2 resume as a command task with its boolean flag set to true; every
			// other state resumes as a status task of type 11.
			switch (engineState) {
			case 1:
			case 2:
				secondaryTask = new RemoteCommandTask(this, engineState, true, signalLevels);
				appBean.setSessionActive(false);
				secondaryTask.execute(new String[] {});
				// Returning here skips the assignment and start of primaryTask below.
				return;
			default:
				task = new RemoteStatusTask(this, 11, true, null, signalLevels);
				break;
			}
		} else if (appBean.getNetworkReady()) {
			// The flag is cleared so this branch is not taken again until onPause sets it back to
			// true.
			appBean.setNetworkReady(false);
			if (appBean.getSessionActive()) {
				// -1 is the default when no center-info date is stored.
				centerInfoDate = prefs.getLong(getString(R.string.prefs_centerInfoGetDate), -1L);
				// Uses type 10 when under an hour, 3600000 ms, has passed or when no date exists.
				// The -1 check is needed because now minus -1 is never under an hour. For example,
				// a date 30 minutes old gives 1800000, which is below 3600000, so type 10 is used.
				if (new Date().getTime() - centerInfoDate < 3600000L || centerInfoDate == -1L) {
					task = new RemoteStatusTask(this, 10, false, null, signalLevels);
				} else {
					// an hour or more has passed since the stored center info date
					task = new RemoteStatusTask(this, 7, false, null, signalLevels);
				}
			} else {
				// Same split as the tracking-ID branch, but the command task's flag is false, and
				// the status task uses type 8.
				switch (engineState) {
				case 1:
				case 2:
					secondaryTask = new RemoteCommandTask(this, engineState, false, signalLevels);
					appBean.setSessionActive(false);
					secondaryTask.execute(new String[] {});
					return;
				default:
					task = new RemoteStatusTask(this, 8, true, null, signalLevels);
					break;
				}
			}
		} else {
			// When networkReady is false, a status task of type 10 is started with no further
			// checks.
			task = new RemoteStatusTask(this, 10, false, null, signalLevels);
		}

		// sessionActive is set to false before the task starts, so a resume without a pause in
		// between sees it as false.
		primaryTask = task;
		appBean.setSessionActive(false);
		primaryTask.execute(new String[] {});
	}
	
	/**
	 * OnRefreshClickListener OnClick()
	 */
	View.OnClickListener refreshListener = new StatusRefreshClickListener(this);

	/**
	 * OnSettingsClickListener OnClick() (settings)
	 */
	View.OnClickListener settingsListener = new StatusOpenSettingsClickListener(this);	


	/**
	 * Signal Strength Listener
	 */
	private PhoneStateListener phoneStateListener = new StatusSignalStrengthListener(this);

	/**
	 * Builds the dialog for a numeric type. Cases that break out of the switch share the
	 * single-OK-button dialog at the end, each with its own message and listener. Web-view types
	 * return early with a RemoteHelper view and no buttons set here. Types 104 and 105 return a
	 * progress dialog stored in progressDialog, and unknown types return null.
	 */
	@Override
	protected final Dialog createAlertDialog(int dialogType) {
		getApplicationContext();
		AppUtils.trace();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		CharSequence okLabel;
		DialogInterface.OnClickListener okListener;
		View v;
		int message;
		switch (dialogType) {
		// Yes and No confirmation raised by the back key; it cannot be cancelled, so one of the
		// two buttons must be pressed.
		case 0: // DIALOG_ONBACKKEYDOWN
			dialogBuilder.setMessage( getText(R.string.dialogmsg_backkey) );
			dialogBuilder.setPositiveButton( getText(R.string.alertbtn_yes), new StatusDialogRetryListener(this));
			dialogBuilder.setNegativeButton( getText(R.string.alertbtn_no), new StatusBackKeyNoListener(this));
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 5:
			message = R.string.dialogmsg_serverbusy;
			okListener = new StatusServerBusyOkListener(this);
			break;
		case 11:
			message = R.string.dialogmsg_usernotfound_home;
			okListener = new StatusDialogCancelListener(this);
			break;
		case 12:
			message = R.string.dialogmsg_authexpired;
			okListener = new StatusAuthExpiredOkListener(this);
			break;
		case 13:
			message = R.string.dialogmsg_phoneid_err;
			okListener = new StatusPhoneIdErrorOkListener(this);
			break;
		case 16:
			dialogBuilder.setMessage( getText(R.string.dialogmsg_faq) );
			dialogBuilder.setPositiveButton( getText(R.string.alertbtn_yes), new StatusFaqClickListener(this));
			dialogBuilder.setNegativeButton( getText(R.string.alertbtn_no), new StatusFaqNoListener(this));
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 17:
			message = R.string.dialogmsg_noauth_start;
			okListener = new StatusStartNotAllowedOkListener(this);
			break;
		case 22:
			message = R.string.dialogmsg_comneterr;
			okListener = new StatusCommunicationErrorOkListener(this);
			break;
		case 23:
			message = R.string.dialogmsg_serverbusy;
			okListener = new StatusServerBusyNoResultOkListener(this);
			break;
		case 24:
			message = R.string.dialogmsg_getcommand_startng;
			okListener = new StatusStartResultUnknownOkListener(this);
			break;
		case 28:
			message = R.string.dialogmsg_othercommand_ref;
			okListener = new StatusOtherCommandRunningOkListener(this);
			break;
		case 29:
			message = R.string.dialogmsg_noauth_stop;
			okListener = new StatusStopNotAllowedOkListener(this);
			break;
		case 30:
			message = R.string.dialogmsg_noauth_lock;
			okListener = new StatusLockNotAllowedOkListener(this);
			break;
		case 31:
			message = R.string.dialogmsg_noauth_unlock;
			okListener = new StatusUnlockNotAllowedOkListener(this);
			break;
		case 32:
			message = R.string.dialogmsg_getcommand_stopng;
			okListener = new StatusStopResultUnknownOkListener(this);
			break;
		case 33:
			message = R.string.dialogmsg_getcommand_lockng;
			okListener = new StatusLockResultUnknownOkListener(this);
			break;
		case 34:
			message = R.string.dialogmsg_getcommand_unlockng;
			okListener = new StatusUnlockResultUnknownOkListener(this);
			break;
		case 35:
			message = R.string.dialogmsg_carinfong_refresh;
			okListener = new StatusRefreshCarInfoFailedOkListener(this);
			break;
		case 36:
			message = R.string.dialogmsg_carinfong_start;
			okListener = new StatusStartCarInfoFailedOkListener(this);
			break;
		case 37:
			message = R.string.dialogmsg_carinfong_stop;
			okListener = new StatusStopCarInfoFailedOkListener(this);
			break;
		case 42:
			message = R.string.dialogmsg_pinng;
			okListener = new StatusWrongPinOkListener(this);
			break;
		// From here, each web-view case passes its own dialogType to createWebDialog, even when
		// several types share one message.
		case 45:
			message = R.string.dialogmsg_othercommand_startng;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 46:
			message = R.string.dialogmsg_othercommand_stopng;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 47:
			message = R.string.dialogmsg_othercommand_lockng;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 48:
			message = R.string.dialogmsg_othercommand_unlockng;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 49:
			message = R.string.dialogmsg_othercommand_refng;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 50:
			message = R.string.dialogmsg_getcommand_startng;
			okListener = new StatusStartResultUnknownRefusedOkListener(this);
			break;
		case 51:
			message = R.string.dialogmsg_getcommand_stopng;
			okListener = new StatusStopResultUnknownRefusedOkListener(this);
			break;
		case 52:
			message = R.string.dialogmsg_getcommand_lockng;
			okListener = new StatusLockResultUnknownRefusedOkListener(this);
			break;
		case 53:
			message = R.string.dialogmsg_getcommand_unlockng;
			okListener = new StatusUnlockResultUnknownRefusedOkListener(this);
			break;
		// 55 and 60 share a message but still produce separate dialogs, because dialogType goes to
		// createWebDialog.
		case 55:
		case 60:
			message = R.string.dialogmsg_notuserstartengine;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 56:
		case 70:
			message = R.string.dialogmsg_enginestoped;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 61:
		case 81:
		case 82:
		case 83:
		case 84:
			message = R.string.dialogmsg_cmdsocketerror;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 62:
			message = R.string.dialogmsg_cmdenginestartng_manual;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 63:
			message = R.string.dialogmsg_cmdenginestartng_remosta;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 64:
		case 122:
			message = R.string.dialogmsg_ons18;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 65:
		case 86:
			message = R.string.dialogmsg_cmdenginestopng_manual;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 66:
			message = R.string.dialogmsg_cmddoorlockng_manual;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 68:
			message = R.string.dialogmsg_cmddoorunlockng_manual;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 71:
			message = R.string.dialogmsg_factrialcodeng_start;
			okListener = new StatusStartVehicleStateOkListener(this);
			break;
		case 72:
			message = R.string.dialogmsg_factrialcodeng_stop;
			okListener = new StatusStopVehicleStateOkListener(this);
			break;
		case 76:
			message = R.string.dialogmsg_factrialcode_dooropen;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 77:
			message = R.string.dialogmsg_factrialcode_hoodopen;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 78:
			message = R.string.dialogmsg_factrialcode_shiftp;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 79:
			message = R.string.dialogmsg_factrialcode_brakeon;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 99:
			message = R.string.dialogmsg_serverbusy;
			okListener = new StatusServerBusyNoAnswerOkListener(this);
			break;
		case 104: // DIALOG_PROGRESS
			// Stored in the field so onPause can check isShowing and dismiss type 104.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getText(R.string.progress_msg));
			progressDialog.setCancelable(false);
			progressDialog.setOnKeyListener( new StatusDialogKeyListener(this) );
			return progressDialog;
		case 105: // DIALOG_PROGRESSTIMER
			progressDialog = new ProgressDialog(this);
			// The message follows engineState: 0 generic, 1 engine, 2 engine stop. Any other value
			// leaves the dialog without a message.
			switch (engineState) {
			default:
				break;

			case 0:
				progressDialog.setMessage(getText(R.string.progress_msg));
				break;

			case 1:
				progressDialog.setMessage(getText(R.string.progress_msg_engine));
				break;

			case 2:
				progressDialog.setMessage(getText(R.string.progress_msg_enginestop));
				break;
			}
			progressDialog.setCancelable(false);
			// Uses a different key listener from type 104.
			progressDialog.setOnKeyListener( new StatusDialogBackKeyListener(this) );
			return progressDialog;
		case 121: // DIALOG_ONS17
			message = R.string.dialogmsg_ons17;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 123: // DIALOG_ONS19
			message = R.string.dialogmsg_ons19;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 124: // DIALOG_ONS79
			message = R.string.dialogmsg_ons79;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		case 125: // DIALOG_ONS80
			message = R.string.dialogmsg_ons80;
			v = RemoteHelper.createWebDialog(this, message, dialogType);
			dialogBuilder.setView(v);
			dialogBuilder.setCancelable(false);
			return dialogBuilder.create();
		// A null return means the type has no dialog here.
		default:
			return null;
		}
		
		// Reached only by the cases that set both message and okListener and then break. The
		// dialog is made non-cancelable, so OK is the only way to close it.
		dialogBuilder.setMessage(getText(message));
		okLabel = getText(R.string.alertbtn_ok);
		dialogBuilder.setPositiveButton(okLabel, okListener);
		dialogBuilder.setCancelable(false);
		return dialogBuilder.create();
	}
	
}
