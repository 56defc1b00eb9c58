/*
 * Drives the panic alarm screen: it sends a panic request to the vehicle server and tracks it, and
 * shows the state of the alarm. onResume reads the auth info and any saved tracking ID from shared
 * preferences. A saved panic request is resumed through the progress dialog and the timer;
 * otherwise the screen either starts a panic run or refreshes its state. startPanic clears the
 * stored alarm display state, keeps the screen on, shows progress dialog 111 and starts a worker
 * thread running run(), which posts message 0 to callbackHandler when the request is done. onPause
 * saves the tracking ID, retry count and command type so the request can be resumed, and stops
 * timers, tasks and pending callbacks.
 */
package com.tallenia.mms.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;
import com.tallenia.mms.net.RemoteHelper;
import com.tallenia.mms.net.VehicleApi;

import java.util.Date;
import java.util.Timer;

public class TabPanicActivity extends BaseActivity implements Runnable {

	/**
	 * Written under prefs_command in onPause and compared in onResume; a saved tracking ID is
	 * resumed only when its stored command equals this value.
	 */
	private static final int CMD_TYPE_PANIC = 5;

	private static final int POLL_NONE		= 0;

	/**
	 * Set by run() on the worker thread from fetchCommandStatus before message 0 is posted, so the
	 * handler reads it after it is written.
	 */
	boolean tracking;
	String errorCode;
	String commandResultCode;
	String trackingId;
	private String authInfo;
	/**
	 * Four slots filled by RemoteHelper.collectSignalInfo and passed to the tasks; when signal
	 * logging is enabled, onResume replaces it with the application's own array.
	 */
	int[] signalLevels;
	/**
	 * Holds the ID (111 or 104) of the last progress dialog built, so onPause can dismiss it by
	 * that ID.
	 */
	int pendingDialogId;
	boolean forcedRefresh;
	Timer timer;
	TextView statusText;
	private TextView alarmStatusText;
	private CarInfoLoadTask panicTask;
	ImageView panicButton;
	int remainingSeconds;
	Handler statusHandler;
	private Runnable statusUpdater;
	/**
	 * Static, so it is shared by every instance of this activity; startPanic checks it so that
	 * only one panic request thread runs at a time.
	 */
	static Thread panicThread;
	ProgressDialog progressDialog;
	private Runnable delayedTask;
	private Handler delayHandler;
	private Handler callbackHandler;
	TelephonyManager telephonyManager;
	WifiManager wifiManager;
	WifiInfo wifiInfo;
	AppBean app;
	/**
	 * Set true when a panic run or a load task starts, and reset to false in onResume before it
	 * picks a path; while true, onWindowFocusChanged does not refresh.
	 */
	boolean panicRunning;
	/**
	 * Persisted with the tracking ID in onPause and restored in onResume whenever a tracking ID is
	 * stored.
	 */
	int retryCount;
	private ImageButton settingsButton;
	private RemoteStatusTask commandTask = null;
	View.OnTouchListener touchListener;
	View.OnClickListener clickListener;
	private Handler resultHandler;
	private PhoneStateListener phoneListener;
	Handler commandHandler;
	View.OnClickListener settingsClickListener;

	// ************************************************************************
	// コンストラクタ
	// ************************************************************************
	public TabPanicActivity() {
		signalLevels = new int[4];
		timer = null;
		panicTask = null;
		delayedTask = null;
		delayHandler = null;
		forcedRefresh = false;
		commandTask = null;
		progressDialog = null;
		telephonyManager = null;
		wifiManager = null;
		wifiInfo = null;
		// The handlers are built in the constructor, so they attach to the looper of the thread
		// that creates the activity; a message sent from the worker thread in run() is handled on
		// that thread.
		callbackHandler = new Handler(new PanicStatusHandler(this));
		touchListener = new PanicButtonTouchListener(this);
		clickListener = new PanicHelpClickListener(this);
		settingsClickListener = new PanicOpenSettingsClickListener(this);
		resultHandler = new Handler(new PanicAlarmStateHandler(this));
		commandHandler = new Handler(new PanicMessageHandler(this));
		phoneListener = new PanicSignalStrengthListener(this);
	}

	/**
	 * Keeps retryCount as it is, so a resumed request goes on from its saved count. When a timer is
	 * already running, no second timer is created. PanicTimeoutTask fires first after initialDelay
	 * ms and then every 2000 ms. The daemon timer does not keep the process alive.
	 */
	final void startTimer(long initialDelay) {
		AppUtils.logDebug();
		if(timer != null) {
			AppUtils.logDebug();
			return;
		}

		// 指定時間後に取得コマンド発行指示タイマーを起動
		timer = new Timer(true);
		timer.schedule(new PanicTimeoutTask(this), initialDelay, 2000);
	}

	/**
	 * Signal info is sampled only when signal logging is enabled, before the auth request starts;
	 * exitOnFinish is passed through unchanged.
	 */
	final void logout(boolean exitOnFinish) {
		if(AppUtils.isSignalLogEnabled(getApplicationContext())) {
			RemoteHelper.collectSignalInfo(this, signalLevels);
		}
		RemoteHelper.startAuthRequest(this, exitOnFinish);
	}

	final void refreshState(boolean forced) {
		AppUtils.logDebug();
		SharedPreferences sharedpreferences = getSharedPreferences(getString(R.string.preference_name), Context.MODE_PRIVATE);

		/* Display User Name on Title */
		String userName = sharedpreferences.getString(getString(R.string.prefs_nickname), null);
		if(userName != null)
		{
			TextView tv = (TextView)findViewById(R.id.textViewPanicTitle);
			tv.setText(userName);
		}

		// A pending data load takes priority: the flag is cleared and a CarInfoLoadTask is started
		// with command 19 if a session was active (clearing that flag too), or 18 otherwise. The
		// early return skips the status reset and the poll setup below.
		if(app.getDataLoaded())
		{
			CarInfoLoadTask acTask;

			app.setDataLoaded(false);
			int command;
			if(app.getSessionActive())
			{
				command = 19;
				app.setSessionActive(false);
			} else {
				command = 18;
			}
			acTask = new CarInfoLoadTask(this, command, resultHandler, forced, signalLevels);
			panicTask = acTask;
			acTask.execute(new Integer[0]);
			panicRunning = true;
			return;
		}

		// The status line is reset and the button enabled; a missing hasAuthPanic preference
		// (default false) then disables it and shows the no-authorization message.
		statusText.setVisibility(View.INVISIBLE);
		statusText.setText("");
		panicButton.setEnabled(true);
		panicButton.setImageResource(R.drawable.btn_panic_big_jp_h);
		boolean hasAuthPanic = sharedpreferences.getBoolean(getString(R.string.prefs_hasAuthPanic), false);
		if(!hasAuthPanic)
		{
			panicButton.setEnabled(false);
			panicButton.setImageResource(R.drawable.btn_panic_big_td_jp_h);
			statusText.setText(R.string.panic_msg_noauth);
			statusText.setVisibility(View.VISIBLE);
		}

		String alarmState;
		long panicDisplayDate;
		// A new Handler is made on each call; resetStatusView removes statusUpdater only from the
		// latest one.
		statusHandler = new Handler();
		sharedpreferences = getSharedPreferences(getString(R.string.preference_name), Context.MODE_PRIVATE);
		panicDisplayDate = sharedpreferences.getLong(getString(R.string.prefs_panicDispDate), 0L);
		alarmState = sharedpreferences.getString(getString(R.string.prefs_panicAlarmState), "0");
		/* パニックアラームの鳴動有効時間が経過しているかどうかを判定 */
		if(alarmState.equals("2")) // ALARM ON
		{
			// Alarm ON lasts 150 s from the display date: if the date was stamped 60 s ago,
			// remainingSeconds = (150000 - 60000) / 1000 = 90. Alarm OFF uses a 180 s window. A
			// missing date (0L) gives a large negative value.
			long whenAlarmOn = panicDisplayDate + 150000L;
			Date aDate = new Date();
			remainingSeconds = (int) ((whenAlarmOn - aDate.getTime()) / 1000L);
		} else if(alarmState.equals("1")) // ALARM OFF
		{
			long whenAlarmOff = panicDisplayDate + 180000L;
			Date aDate = new Date();
			remainingSeconds = (int) ((whenAlarmOff - aDate.getTime()) / 1000L);
		} else {
			// Any other state, including the default "0" when nothing is stored, counts as no
			// active alarm window.
			remainingSeconds = 0;
		}

		// A non-positive value means the window has passed, so the alarm text is cleared;
		// otherwise the state message is shown and a countdown is posted to run after 1 s.
		if(remainingSeconds <= 0)
		{
			alarmStatusText.setText("");
		} else {
			if(alarmState.equals("2"))
				alarmStatusText.setText(R.string.statusmsg_panicon);
			else if(alarmState.equals("1"))
				alarmStatusText.setText(R.string.statusmsg_panicoff);
			alarmStatusText.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.INVISIBLE);
			statusUpdater = new PanicCountdownTask(this);
			statusHandler.postDelayed(statusUpdater, 1000L);
		}
		int pollInterval = RemoteHelper.getPollInterval(getApplicationContext());
		// An interval of 3600 or one that is not positive turns auto polling off. Otherwise a
		// RemoteStatusTask with command 6 is scheduled, and the runnable that comes back is kept
		// in delayedTask so that cancelDelayedTask and onPause can remove it.
		if(pollInterval != 3600 && pollInterval > 0)
		{
			delayHandler = new Handler();
			RemoteStatusTask rsTask = new RemoteStatusTask(this, 6, true, null, signalLevels);
			commandTask = rsTask;
			delayedTask = RemoteHelper.startCountdown(pollInterval, delayHandler, this, rsTask);
		}
	}

	/**
	 * Runs on the worker thread. A new tracking ID is made on each call and replaces the old one,
	 * and errorCode is cleared first. A non-null error code from sendPanicAlarm makes it return
	 * false.
	 */
	private boolean fetchCommandStatus() {
		boolean running;

		try {
			errorCode = null;
			trackingId = RemoteHelper.newRequestId();
			RemoteHelper.collectSignalInfo(this, signalLevels);
			errorCode = VehicleApi.sendPanicAlarm(this.getApplicationContext(), authInfo, trackingId);
			if(errorCode != null) {
				RemoteHelper.collectSignalInfo(this, signalLevels);
				return false;
			}
			running = true;
		} catch(Exception e) {
			running = true;
			RemoteHelper.collectSignalInfo(this, signalLevels);
			AppUtils.logError();
		}
		return running;
	}

	/**
	 * Succeeds only when the server returns a result code that is neither null nor "0"; null, "0"
	 * and exceptions all give false. commandResultCode is cleared first so no stale value is left
	 * for the dialogs that log it.
	 */
	final boolean queryResultOk() {
		AppUtils.logDebug();
		commandResultCode = null;
		try {
			if(AppUtils.isSignalLogEnabled(getApplicationContext())) {
				RemoteHelper.collectSignalInfo(this, signalLevels);
			}
			commandResultCode = VehicleApi.sendCommand(this.getApplicationContext(), authInfo, trackingId);
			if(commandResultCode == null || commandResultCode.equals("0")) {
				if(AppUtils.isSignalLogEnabled(getApplicationContext())) {
					RemoteHelper.collectSignalInfo(this, signalLevels);
				}
				return false;
			}
		} catch(Exception e) {
			if(AppUtils.isSignalLogEnabled(getApplicationContext())) {
				RemoteHelper.collectSignalInfo(this, signalLevels);
			}
			AppUtils.logError();
			return false;
		}
		return true;
	}

	final synchronized void startPanic() {
		AppUtils.logDebug();
		// A request thread that is still alive means a panic is already in progress, so a repeated
		// tap does nothing.
		if(panicThread != null && panicThread.isAlive()) {
			return;
		}
		resetStatusView();
		SharedPreferences sharedpreferences = getSharedPreferences(getString(R.string.preference_name), Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
		// Removing the display date and alarm state makes refreshState compute zero remaining
		// seconds until new values are written.
		editor.remove(getString(R.string.prefs_panicDispDate));
		editor.remove(getString(R.string.prefs_panicAlarmState));
		editor.commit();
		// The keep-screen-on flag is set on the parent activity's window, and onPause clears it
		// there.
		Window window = getParent().getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		app.setWifiChecked(true);
		showAlertDialog(111);
		panicRunning = true;
		// The thread runs run() on this activity; it is stored in the static field after start so
		// that later calls see it as alive.
		Thread paThread = new Thread(this);
		paThread.start();
		panicThread = paThread;
	}

	/**
	 * Removes any pending countdown before swapping which status line is visible, so the countdown
	 * cannot show the alarm text again.
	 */
	final void resetStatusView() {
		if(statusHandler != null) {
			statusHandler.removeCallbacks(statusUpdater);
		}
		alarmStatusText.setVisibility(View.INVISIBLE);
		statusText.setVisibility(View.VISIBLE);
	}

	final void cancelDelayedTask() {
		if(delayHandler != null) {
			delayHandler.removeCallbacks(delayedTask);
		}
	}

	/**
	 * Removes the same three keys that onPause writes, so a resume will not pick the request up
	 * again.
	 */
	final void clearTrackingPrefs() {
		SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference_name), Context.MODE_PRIVATE).edit();
		editor.remove(getString(R.string.prefs_trackingId));
		editor.remove(getString(R.string.prefs_retryCount));
		editor.remove(getString(R.string.prefs_command));
		editor.commit();
	}

	@Override
	protected final Dialog createAlertDialog(int dialogType)
	{
		AppUtils.logDebug();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch(dialogType)
		{
		case 0:
			builder.setMessage(getText(R.string.dialogmsg_backkey));
			builder.setPositiveButton(getText(R.string.alertbtn_yes), new PanicConfirmClickListener(this));
			builder.setNegativeButton(getText(R.string.alertbtn_no), new PanicAckClickListener(this));
			break;

		case 138:
			builder.setMessage(getText(R.string.dialogmsg_ons67));
			builder.setPositiveButton(getText(R.string.alertbtn_yes), new PanicRefreshClickListener(this));
			builder.setNegativeButton(getText(R.string.alertbtn_no), new PanicCloseClickListener(this));
			break;

		case 99:
			builder.setMessage(getText(R.string.dialogmsg_serverbusy));
			builder.setPositiveButton(getText(R.string.alertbtn_ok), new PanicIgnoreClickListener(this));
			break;

		case 22:
			builder.setMessage(getText(R.string.dialogmsg_comneterr));
			builder.setPositiveButton(getText(R.string.alertbtn_ok), new PanicAcceptClickListener(this));
			break;

		case 23:
			builder.setMessage(getText(R.string.dialogmsg_serverbusy));
			builder.setPositiveButton(getText(R.string.alertbtn_ok), new PanicEmptyClickListener(this));
			break;

		case 11:
			builder.setMessage(getText(R.string.dialogmsg_usernotfound_home));
			builder.setPositiveButton(getText(R.string.alertbtn_ok), new PanicUserNotFoundOkClickListener(this));
			break;

		case 12:
			builder.setMessage(getText(R.string.dialogmsg_authexpired));
			builder.setPositiveButton(getText(R.string.alertbtn_ok), new PanicAuthExpiredOkClickListener(this));
			break;

		case 13:
			builder.setMessage(getText(R.string.dialogmsg_phoneid_err));
			builder.setPositiveButton(getText(R.string.alertbtn_ok), new PanicRetryClickListener(this));
			break;

		case 112:
			builder.setMessage(getText(R.string.dialogmsg_ons33));
			builder.setPositiveButton(getText(R.string.alertbtn_ok), new PanicCancelClickListener(this));
			break;

		case 113:
			new StringBuilder("errorCode=").append(errorCode);
			AppUtils.logDebug();
			new StringBuilder("commandRsultCd=").append(commandResultCode);
			AppUtils.logDebug();
			builder.setMessage(getText(R.string.dialogmsg_ons38));
			builder.setPositiveButton(getText(R.string.alertbtn_ok), new PanicInfoClickListener(this));
			break;

		case 117:
			new StringBuilder("commandRsultCd=").append(commandResultCode);
			AppUtils.logDebug();
			builder.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_cmdsocketerror, dialogType));
			builder.setCancelable(false);
			return builder.create();

		case 111:
			pendingDialogId = 111;
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getText(R.string.progress_msg_panic));
			progressDialog.setCancelable(false);
			progressDialog.setOnKeyListener(new PanicProgressSearchKeyListener(this));
			return progressDialog;

		case 118:
			new StringBuilder("commandRsultCd=").append(commandResultCode);
			AppUtils.logDebug();
			builder.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_ons34, dialogType));
			builder.setCancelable(false);
			return builder.create();

		case 115:
			new StringBuilder("commandRsultCd=").append(commandResultCode);
			AppUtils.logDebug();
			builder.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_ons35, dialogType));
			builder.setCancelable(false);
			return builder.create();

		case 119:
			new StringBuilder("commandRsultCd=").append(commandResultCode);
			AppUtils.logDebug();
			builder.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_ons36, dialogType));
			builder.setCancelable(false);
			return builder.create();

		case 104:
			pendingDialogId = 104;
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getText(R.string.progress_msg));
			progressDialog.setCancelable(false);
			progressDialog.setOnKeyListener(new SearchKeyBlockListener(this));
			return progressDialog;

		case 120:
			new StringBuilder("commandRsultCd=").append(commandResultCode);
			AppUtils.logDebug();
			builder.setMessage(getText(R.string.dialogmsg_ons37));
			builder.setPositiveButton(getText(R.string.alertbtn_ok), new PanicNoOpClickListener(this));
			break;

		case 114:
			builder.setMessage(getText(R.string.dialogmsg_ons70));
			builder.setPositiveButton(getText(R.string.alertbtn_ok), new PanicDismissClickListener(this));
			break;

		default:
			return null;
		}
		builder.setCancelable(false);
		return builder.create();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		AppUtils.logDebug();
		super.onCreate(bundle);
		setContentView(R.layout.tabpanic_activity);
		statusText = (TextView)findViewById(R.id.textViewPanicStatus);
		alarmStatusText = (TextView)findViewById(R.id.textViewPanicStatus2);
		panicButton = (ImageView)findViewById(R.id.buttonPanic);
		settingsButton = (ImageButton)findViewById(R.id.settingButton_panic);
		panicButton.setEnabled(false);
		panicButton.setOnClickListener(clickListener);
		panicButton.setOnTouchListener(touchListener);
		settingsButton.setOnClickListener(settingsClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		AppUtils.logDebug();

		// Back is consumed and replaced by confirmation dialog 0 instead of closing the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			showAlertDialog(0);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLowMemory()
	{
		ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(memoryInfo);
		// Integer division drops the fraction: 157286400 bytes / 1024 / 1024 = 150 MB.
		int availMb = (int)(memoryInfo.availMem / 1024L / 1024L);
		StringBuilder availMessage = new StringBuilder("memoryInfo.availMem[MB] = ");
		availMessage.append(availMb);
		AppUtils.logDebug();
		int thresholdMb = (int)(memoryInfo.threshold / 1024L / 1024L);
		StringBuilder thresholdMessage = new StringBuilder("memoryInfo.threshold[MB] = ");
		thresholdMessage.append(thresholdMb);
		AppUtils.logDebug();
		super.onLowMemory();
	}

	@Override
	protected void onPause()
	{
		AppUtils.logDebug();
		// Session active is set first; a saved tracking ID below resets it to false.
		app.setSessionActive(true);
		app.setNetworkReady(false);
		app.setWifiChecked(false);
		// Only a showing progress dialog is dismissed, by the ID recorded when it was built.
		if(progressDialog != null && progressDialog.isShowing())
		{
			dismissAlertDialog(pendingDialogId);
			progressDialog = null;
		}

		getParent().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Cancelling, purging and clearing the timer lets startTimer create a new one on the next
		// resume.
		if(timer != null)
		{
			timer.cancel();
			timer.purge();
			timer = null;
		}

		// Saving the ID with its retry count and CMD_TYPE_PANIC lets onResume resume polling for
		// this request instead of starting a new one.
		if(trackingId != null)
		{
			// preserve this ID
			SharedPreferences sharedpreferences;
			android.content.SharedPreferences.Editor editor;
			sharedpreferences = getSharedPreferences(getString(R.string.preference_name), Context.MODE_PRIVATE);
			editor = sharedpreferences.edit();
			editor.putString(getString(R.string.prefs_trackingId), trackingId);
			editor.putInt(getString(R.string.prefs_retryCount), retryCount);
			editor.putInt(getString(R.string.prefs_command), CMD_TYPE_PANIC);
			editor.commit();
			app.setSessionActive(false);
		}

		if(panicTask != null) // abort CarInfo task
		{
			panicTask.cancel(true);
			panicTask = null;
		}
		if(delayHandler != null)
		{
			delayHandler.removeCallbacks(delayedTask);
		}
		// A running task is cancelled; otherwise only its poll timer, if it has one, is stopped.
		if(commandTask != null)
		{
			if(commandTask.getStatus() == android.os.AsyncTask.Status.RUNNING)
				commandTask.cancel(true);
			else if(commandTask.pollTimer != null)
			{
				commandTask.pollTimer.cancel();
				commandTask.pollTimer.purge();
			}
		}
		resetStatusView();
		// telephonyManager is only assigned in onResume under this same check, so both checks must
		// stay the same.
		if(AppUtils.isSignalLogEnabled(getApplicationContext()))
		{
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		AppUtils.logDebug();
		super.onResume();

		// Signal strength updates are registered only while resumed with signal logging on, and
		// onPause unregisters them.
		if(AppUtils.isSignalLogEnabled(getApplicationContext()))
		{
			telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
		}

		// Every other method that uses app depends on it being set here, so they rely on onResume
		// having run first.
		app = (AppBean)getApplication();
		if(AppUtils.isSignalLogEnabled(getApplicationContext()))
		{
			signalLevels = app.getSignalLevels();
		}

		SharedPreferences sharedpreferences;
		sharedpreferences = getSharedPreferences(getString(R.string.preference_name), Context.MODE_PRIVATE);
		// With no auth info stored, the default "0" is only logged, and requests go on with that
		// value.
		authInfo = sharedpreferences.getString(getString(R.string.prefs_authinfo), "0");
		if(authInfo.equals("0"))
		{
			AppUtils.logDebug();
		}

		trackingId = sharedpreferences.getString(getString(R.string.prefs_trackingId), null);
		// A stored ID with the panic command is used once: its keys are removed, progress dialog
		// 111 is shown and the timer fires at once. A stored ID with another command still loads
		// retryCount and keeps trackingId, then falls through to the normal path.
		if(trackingId != null)
		{
			retryCount = sharedpreferences.getInt(getString(R.string.prefs_retryCount), 0);
			if(sharedpreferences.getInt(getString(R.string.prefs_command), 999) == CMD_TYPE_PANIC)
			{
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.remove(getString(R.string.prefs_trackingId));
				editor.remove(getString(R.string.prefs_retryCount));
				editor.remove(getString(R.string.prefs_command));
				editor.commit();
				app.setWifiChecked(true);
				showAlertDialog(111);
				forcedRefresh = true;
				startTimer(0L);
				return;
			}
		}

		panicRunning = false;
		// The ECU-connected flag is consumed here so the panic starts only once; otherwise the
		// screen state is refreshed.
		if(app.getEcuConnected())
		{
			app.setEcuConnected(false);
			startPanic();
			return;
		} else {
			refreshState(false);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		AppUtils.logDebug();
		super.onWindowFocusChanged(hasFocus);
		// The refresh runs only with focus, an active session, no panic running and the activity
		// resumed. Setting dataLoaded makes refreshState start a load task, and because the
		// session is still active at that point, it picks command 19.
		if(hasFocus && app.getSessionActive() && !panicRunning && getResumed())
		{
			app.setDataLoaded(true);
			refreshState(false);
			app.setSessionActive(false);
		}
	}

	@Override
	public void run() {
		AppUtils.logDebug();
		tracking = fetchCommandStatus();
		callbackHandler.sendEmptyMessage(POLL_NONE);
	}
}
