/*
 * AsyncTask that asks a remote vehicle service either for car information or for a new resource
 * update, then polls for the command result and updates the engine, defogger and remaining-time
 * texts of the activity. The integer mode picks the behavior: onPreExecute sets firstRun and
 * shouldRetry per mode, fetchRemoteInfo does the network work in the background, and onPostExecute
 * starts a 2-second poll timer, a countdown or status updates. StatusResultPollTask does the
 * polling, and StatusResultHandler turns its outcome into a dialog or a chained task in another
 * mode. RemainTimeTicker and EcuCountdownTicker run per-second countdowns on the two Handlers
 * created in onPreExecute.
 */
package com.tallenia.mms.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;
import com.tallenia.mms.util.SettingsStore;
import com.tallenia.mms.net.RemoteHelper;
import com.tallenia.mms.net.VehicleApi;

import java.util.Date;
import java.util.Timer;

public final class RemoteStatusTask extends AsyncTask {

	AppBean app;
	BaseActivity activity = null;
	private SharedPreferences prefs;
	private String authInfo;
	String trackingId;
	/**
	 * Number of polls that returned a null result; it is saved to preferences and restored from
	 * them together with trackingId.
	 */
	int retryCount;
	/**
	 * Last reply from sendCommand, set by checkResult and read by StatusResultPollTask and
	 * StatusResultHandler.
	 */
	String result;
	private String errorCode;

	/**
	 * Chooses the fetchRemoteInfo path: true fetches car info, false requests a tracking id.
	 * onPreExecute sets it per mode.
	 */
	private boolean firstRun = true;
	private boolean infoFetched = false;
	/**
	 * Set when a tracking id request succeeded or threw, so that onPostExecute starts polling
	 * after 5 seconds.
	 */
	private boolean shouldRetry = false;
	int remainSeconds = 0;
    /**
     * Seconds left until the stored ECU date is three minutes old; EcuCountdownTicker counts it
     * down.
     */
    int countdownSeconds;
    private TextView engineText;
    TextView remainTimeText;
    private TextView defoggerText;
    Handler tickHandler;
    Handler countdownHandler;
    Runnable tickRunnable;
    private Runnable countdownRunnable;

    /**
     * Daemon timer driving StatusResultPollTask; code that stops polling cancels it, purges it and
     * sets it to null.
     */
    public Timer pollTimer = null;
    /**
     * Follow-up task started by StatusResultHandler; scheduleEcuCountdown stops its countdown
     * along with this task's.
     */
    public RemoteStatusTask nextTask = null;

    Handler callbackHandler;
    int mode;
    boolean saveEcuInfo;
    private Object lock = new Object();
    int[] signalLevels = new int[3];
    /**
     * Receives the empty message that StatusResultPollTask posts when polling ends;
     * Handler(Callback) binds it to the looper of the thread that constructs this task.
     */
    Handler resultHandler = new Handler(new StatusResultHandler(this));

    /**
     * signalLevels is stored by reference and handed on to every chained task.
     */
    public RemoteStatusTask(BaseActivity activity, int taskMode, boolean ecuFetch, Handler callbackHandler, int[] signalLevels)
    {
	activity.getApplicationContext();
	AppUtils.logDebug();

	this.activity = activity;
	mode = taskMode;
	saveEcuInfo = ecuFetch;
	this.callbackHandler = callbackHandler;
	this.signalLevels = signalLevels;

	// Modes 6 and 12 skip looking up the three status TextViews, so they stay null for such tasks.
	switch (mode) {
	case 6:
	case 12:
		break;
	default:
		engineText = ((TextView)activity.findViewById(R.id.textViewEngine));
        remainTimeText = ((TextView)activity.findViewById(R.id.textRemainTime));
        defoggerText = ((TextView)activity.findViewById(R.id.textViewDefogger));
        break;
    }
}

/**
 * Starts polling: StatusResultPollTask first runs after delay ms and then every 2000 ms on a
 * daemon timer thread stored in pollTimer.
 */
private void scheduleTimer(long delay)
{
	activity.getApplicationContext();
	AppUtils.logDebug();

	this.pollTimer = new Timer(true);
	this.pollTimer.schedule(new StatusResultPollTask(this), delay, 2000L);

	return;
}

/**
 * Starts RemainTimeTicker at once on tickHandler; reportRemain decides whether it writes the
 * remaining minutes to the screen.
 */
private void scheduleRemainTick(boolean reportRemain) {
	activity.getApplicationContext();
	AppUtils.logDebug();

	this.tickRunnable = new RemainTimeTicker(this, reportRemain);

	this.tickHandler.postDelayed(this.tickRunnable, 0L);

	return;
}

/**
 * Background work. Mode 10 does nothing, and mode 11 returns 0, which tells onPostExecute to
 * resume a saved tracking id; every other path returns null. With firstRun set it fetches car info
 * and records the fetch time in preferences, and otherwise it requests a new tracking id and sets
 * shouldRetry.
 */
private Long fetchRemoteInfo()
{
	activity.getApplicationContext();
	AppUtils.logDebug();

	if (mode == 10) {
		return null;
	}
	if (mode == 11) {
		return Long.valueOf(0);
	}

	infoFetched = false;
	errorCode = null;

	Object monitor = this.lock;

	synchronized (monitor) {
		app.setDataLoaded(false);
		if (this.firstRun) {
			int try_cnt = 0;

			// At most two attempts: an exception increments try_cnt and retries, and a second
			// exception returns null with nothing written to preferences. A returned error code
			// ends the loop without a retry.
			while (try_cnt < 2) {
				try {
					if (isCancelled()) {
						return null;
					}

					if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
						RemoteHelper.collectSignalInfo(activity, signalLevels);
					}

					errorCode = VehicleApi.fetchCarInfo(this.activity.getApplicationContext(), this.authInfo);

					if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
					RemoteHelper.collectSignalInfo(activity, signalLevels);
				}

					break;
			} catch (Exception e) {
				if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
					RemoteHelper.collectSignalInfo(activity, signalLevels);
				}

				this.activity.getApplicationContext();
				AppUtils.logError();

				try_cnt += 1;

				if (try_cnt == 2) {
					return null;
				}
			}
			}

			SharedPreferences.Editor editor;

			editor = this.prefs.edit();
			// A null error code means success: the auth flags are saved and the current time is
			// stored as the center info date, and also as the ECU info date when saveEcuInfo is
			// set. The ECU date feeds the three-minute window in updateStatusViews and
			// scheduleEcuCountdown.
			if (errorCode == null) {
					if (isCancelled()) {
						return null;
					}
				try {
					RemoteHelper.saveAuthFlags(this.activity.getApplicationContext());

					Long lastUpdated;
					Date now = new Date();
					lastUpdated = Long.valueOf(now.getTime());

					editor.putLong(this.activity.getString(R.string.prefs_centerInfoGetDate), lastUpdated);
					editor.putBoolean(this.activity.getString(R.string.prefs_carInfoGet), true);

					if (this.saveEcuInfo) {
					editor.putLong(this.activity.getString(R.string.prefs_ecuInfoGetDate), lastUpdated.longValue());
			}

					// infoFetched stays false if saving throws, and onPostExecute then calls
					// handleErrorCode unless the mode is 15.
					this.infoFetched = true;
				} catch (Exception e) {
		activity.getApplicationContext();
		AppUtils.logError();
				}
			}
			else {
				editor.putBoolean(this.activity.getString(R.string.prefs_carInfoGet), false);
			}

			// commit writes to storage synchronously; this code runs on the background thread of
			// doInBackground.
			editor.commit();
		}
		else {
		// Without firstRun, shouldRetry becomes true when requestTrackingId reports success or
		// throws, so onPostExecute then polls for the result after 5 seconds.
		this.shouldRetry = false;
			if (isCancelled()) {
				return null;
			}

			if (this.requestTrackingId()) {
				this.shouldRetry = true;
			}
		}

			return null;
		}
	}


/**
 * Generates a new tracking id and asks the service to update resources under it. Returns false
 * only when the service returns an error code, which stays in errorCode for handleErrorCode.
 * Returns true on success, setting infoFetched, and also when the call throws, so polling still
 * starts with the new id.
 */
private boolean requestTrackingId() {
	activity.getApplicationContext();
	AppUtils.logDebug();

		try {
			trackingId = RemoteHelper.newRequestId();

			if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
		RemoteHelper.collectSignalInfo(activity, signalLevels);
	}

			this.errorCode = VehicleApi.updateResources(this.activity.getApplicationContext(), this.authInfo, this.trackingId);
			if (errorCode != null) {
			if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
		RemoteHelper.collectSignalInfo(activity, signalLevels);
	}
			return false;
			}
	}	catch (Exception e) {
		if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
		RemoteHelper.collectSignalInfo(activity, signalLevels);
	}

		this.activity.getApplicationContext();
		AppUtils.logError();

		return true;
	}

	this.infoFetched = true;
	return true;
}

/**
 * Maps errorCode to an alert dialog id. The first four codes share dialog 11, ZZZZ-99999 shows
 * dialog 22 only in mode 8, and any other code shows dialog 28 except in mode 9. When no earlier
 * branch returned, mode 9 with saveEcuInfo also shows dialog 35; an unknown code in mode 9 with
 * saveEcuInfo, for example, shows only dialog 35.
 */
private void handleErrorCode()
{
	new StringBuilder("START:errorCode=").append(this.errorCode);
	activity.getApplicationContext();
	AppUtils.logDebug();

	if (this.errorCode != null) {
		if (errorCode.equals("APP-0007") ||
				errorCode.equals("APA-0009") ||
				errorCode.equals("APA-0024") ||
				errorCode.equals("APA-0030"))

		{
			this.activity.showAlertDialog(11);
			return;
		}
		else {
if (errorCode.equals("APA-0011")) {
			this.activity.showAlertDialog(13);
			return;
}
else if (errorCode.equals("APA-0002")) {
			this.activity.showAlertDialog(12);
			return;
}
else if (errorCode.equals("APA-0012")) {
			this.activity.showAlertDialog(49);
			return;
}
else if (errorCode.equals("APA-0015")) {
			this.activity.showAlertDialog(28);
			return;
}
else {
	if (errorCode.equals("ZZZZ-99999")) {
		if (mode == 8) {
			this.activity.showAlertDialog(22);
			return;
		}
	}
	else
	{
if (mode != 9) {
			this.activity.showAlertDialog(28);
			return;
}
	}
}
		}

	}


if (mode == 9) {
	if (this.saveEcuInfo) {
		this.activity.showAlertDialog(35);
}
	}
}

/**
 * True only when a non-null result other than "0" came back. The result field is left for
 * StatusResultPollTask to inspect.
 */
final boolean checkResult() {
	activity.getApplicationContext();
	AppUtils.logDebug();
	// Cleared first so that a thrown call leaves result null, which the poll task counts as a
	// failed attempt.
	result = null;

	try {
		if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
		RemoteHelper.collectSignalInfo(activity, signalLevels);
	}

		result = VehicleApi.sendCommand(activity.getApplicationContext(), this.authInfo, this.trackingId);
		// A null reply and "0" both count as not ready; StatusResultPollTask tells them apart
		// through result and counts only nulls toward its retry limit.
		if (result == null || result.equals("0")) {
			if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
		RemoteHelper.collectSignalInfo(activity, signalLevels);
	}
			return false;
	}
	}	catch (Exception e) {
		if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
		RemoteHelper.collectSignalInfo(activity, signalLevels);
	}

		this.activity.getApplicationContext();
		AppUtils.logError();

		return false;
	}

	return true;
}

/**
 * Refreshes the home title, engine and defogger texts from SettingsStore and preferences, and
 * starts or stops the remaining-time ticker. ECU data less than three minutes old is shown; older
 * data resets the texts and starts a silent ticker over the poll interval instead. Any exception,
 * such as a missing or non-numeric stored state that Integer.parseInt rejects, is logged and shows
 * dialog 23.
 */
private void updateStatusViews() {
	this.activity.getApplicationContext();
	AppUtils.logDebug();

	try {
		SettingsStore store = SettingsStore.getInstance();
		store.load(this.activity.getApplicationContext());

		String nickname = this.prefs.getString(this.activity.getString(R.string.prefs_nickname), null);
		if (nickname != null) {
			((TextView)this.activity.findViewById(R.id.textViewHomeTitle)).setText(nickname);
		}

		// The default of -1 makes the age huge when no ECU date is stored, so the check below
		// fails and the texts are reset.
		long lastUpdated = this.prefs.getLong(this.activity.getString(R.string.prefs_ecuInfoGetDate), -1);
		long now = new Date().getTime();
		// ECU information is only shown while it is less than three minutes old
		if (now - lastUpdated < 180000) {
			String engineStatus = store.get(this.activity.getString(R.string.key_engineState));
			String defoggerStatus;
			CharSequence defoggerLabel;
			CharSequence engineLabel = null;

			// Engine states 1 and 2 read as off and 3 as on; only an engine that is on and whose
			// canStopEngine value is 1 gets a visible countdown, seeded from RemoteHelper's
			// remainder seconds.
			switch (Integer.parseInt(engineStatus)) {
			case 1:
			case 2:
				engineLabel = this.activity.getText(R.string.status_off);
				this.stopTicking();
				break;
			case 3:
				engineLabel = this.activity.getText(R.string.status_on);

				String remainingStatus = store.get(this.activity.getString(R.string.key_canStopEngine));

				if (Integer.parseInt(remainingStatus) == 1) {
					this.remainSeconds = RemoteHelper.getRemainderSeconds(this.activity.getApplicationContext());
					if (this.remainSeconds > 0) {
						this.scheduleRemainTick(true);
					}
				}
				else
				{
					this.stopTicking();
				}
				break;
			default:
				engineLabel = this.activity.getText(R.string.status_default);

		this.stopTicking();
			}

			engineText.setText(engineLabel);

		defoggerStatus = store.get(this.activity.getString(R.string.key_defoggerState));
		// The defogger state is shown only while the engine state is 3; otherwise the defogger
		// text shows the default status.
		if (Integer.parseInt(engineStatus) != 3) {
			defoggerText.setText(this.activity.getText(R.string.status_default));
			return;
		}

switch (Integer.parseInt(defoggerStatus)) {
				case 1:
					defoggerLabel = this.activity.getText(R.string.status_defogger_off);
				break;
			case 2:
				defoggerLabel = this.activity.getText(R.string.status_defogger_on);
				break;
			default:
				defoggerLabel = this.activity.getText(R.string.status_default);
				break;
			}

			defoggerText.setText(defoggerLabel);
		return;

		}

		this.resetStatusTexts();

		// With stale data, a poll interval of 3600 or of 0 and below starts no ticker. Any other
		// value, for example 600, becomes remainSeconds for a ticker that writes no minutes and,
		// on expiry, starts a mode 13 task if wifiChecked is false.
		int pollint = RemoteHelper.getPollInterval(this.activity.getApplicationContext());
		if (pollint == 3600) {
			return;
}
		if (pollint <= 0) {
			return;
}

	this.remainSeconds = pollint;
			this.scheduleRemainTick(false);
	return;


	}catch (Exception e) {
		this.activity.getApplicationContext();
		AppUtils.logError();

		this.activity.showAlertDialog(23);
	}

	return;
}

/**
 * Stops this task's and nextTask's countdowns, which also resets the status texts. If a stored ECU
 * date is less than three minutes old, it then starts EcuCountdownTicker with the whole seconds
 * left; a date stored 60.5 s ago gives (180000 - 60500) / 1000 = 119.
 */
private void scheduleEcuCountdown()
{
	this.activity.getApplicationContext();
	AppUtils.logDebug();

	this.stopCountdown();

	if (this.nextTask != null) {
		this.nextTask.stopCountdown();
	}

	long expireTime = this.prefs.getLong(this.activity.getString(R.string.prefs_ecuInfoGetDate), 0);
	if (expireTime == 0) {
		return;
	}

	expireTime = expireTime + 180000;
	if (expireTime < new Date().getTime()) {
		return;
	}

	this.countdownSeconds = ((int)((expireTime - new Date().getTime())/1000));
	this.countdownRunnable = new EcuCountdownTicker(this);
	this.countdownHandler.postDelayed(this.countdownRunnable, 1000);
}

private void resetStatusTexts()
{
	engineText.setText(R.string.status_default);
	remainTimeText.setText(R.string.status_default);
	defoggerText.setText(R.string.status_default);
	return;
}

/**
 * Undoes what onPreExecute set up: dismisses dialog 104, clears the keep-screen-on flag on the
 * parent activity's window except in modes 6 and 12, and clears the app's wifiChecked flag. An
 * IllegalArgumentException is only logged, and wifiChecked then stays set.
 */
final void releaseKeepScreenOn() {
try {
	this.activity.dismissAlertDialog(104);
	if (mode != 6 && mode != 12) {
		this.activity.getParent().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	app.setWifiChecked(false);
	return;

	} catch (IllegalArgumentException e) {
	this.activity.getApplicationContext();
	AppUtils.logError();
	}

	return;

}

/**
 * Removes the pending RemainTimeTicker and resets the remaining-time text, skipping the text in
 * modes 6 and 12, where the view was never looked up.
 */
public final void stopTicking()
{
	this.activity.getApplicationContext();
	AppUtils.logDebug();

	if (this.tickHandler != null) {
	this.tickHandler.removeCallbacks(this.tickRunnable);
}

	if (this.mode != 6 && this.mode != 12) {
	remainTimeText.setText(R.string.status_default);
	}

	return;

}

/**
 * Removes the pending EcuCountdownTicker and resets all three status texts.
 */
public final void stopCountdown()
{
	this.activity.getApplicationContext();
	AppUtils.logDebug();

	if (this.countdownHandler != null) {
	this.countdownHandler.removeCallbacks(this.countdownRunnable);
	}

resetStatusTexts();

	return;
}

public final String getTrackingId()
{
	return this.trackingId;
}

public final int getRetryCount()
{
	return this.retryCount;
}

@Override
protected final Object doInBackground(Object[] arg) {
	return this.fetchRemoteInfo();
}

/**
 * Stops the ticker and the polling. If a tracking id is still pending, it saves that id with
 * retryCount and command 4 to preferences, and a later mode 11 task restores them and resumes
 * polling.
 */
@Override
protected final void onCancelled() {
	this.activity.getApplicationContext();
	AppUtils.logDebug();

    this.stopTicking();

	if (this.pollTimer != null) {
	pollTimer.cancel();
	pollTimer.purge();
	pollTimer = null;
}

	if (trackingId != null) {
	SharedPreferences.Editor editor = prefs.edit();

	editor.putString(activity.getString(R.string.prefs_trackingId), trackingId);
	editor.putInt(activity.getString(R.string.prefs_retryCount), retryCount);
	editor.putInt(activity.getString(R.string.prefs_command), 4);

	editor.commit();
	}

	return;
}

/**
 * Runs on the UI thread after fetchRemoteInfo. A non-null result, which comes only from mode 11,
 * restores the saved tracking id and retryCount, removes them from preferences and polls at once.
 * Otherwise mode 10 only shows status, mode 12 releases and notifies callbackHandler, a first run
 * releases and shows status or errors, and a later run either polls after 5 seconds or finishes.
 */
@Override
protected final void onPostExecute(Object fetchResult)
{
	this.activity.getApplicationContext();
	AppUtils.logDebug();

if (fetchResult != null) {
	this.trackingId = prefs.getString(this.activity.getString(R.string.prefs_trackingId), null);
  this.retryCount = prefs.getInt(this.activity.getString(R.string.prefs_retryCount), 0);

	SharedPreferences.Editor edit = this.prefs.edit();

	edit.remove(this.activity.getString(R.string.prefs_trackingId));
	edit.remove(this.activity.getString(R.string.prefs_retryCount));
	edit.remove(this.activity.getString(R.string.prefs_command));

	edit.commit();

	this.scheduleTimer(0);
		return;
	}

	if (this.firstRun) {
		if (mode != 12) {
			this.scheduleEcuCountdown();
	}
	}
	if (mode == 10) {
	this.firstRun = false;
	this.infoFetched = true;
	this.updateStatusViews();
		return;
	}

	if (mode == 12)
	{

	this.releaseKeepScreenOn();

	// callbackHandler may be null; when it is set, it receives an empty message 0 once the mode 12
	// task has released its dialog and screen flag.
	if (this.callbackHandler != null)
		this.callbackHandler.sendEmptyMessage(0);
		return;
}

  if (this.firstRun) {

	this.releaseKeepScreenOn();
		this.firstRun = false;

	this.updateStatusViews();

	// infoFetched is false when the car info fetch returned an error code or its result could not
	// be saved; mode 15 skips handleErrorCode.
	if (!this.infoFetched) {
		if (mode != 15) {
	this.handleErrorCode();
		}
	}

  return;
   }

  // shouldRetry starts polling after 5 seconds. Without it the tracking id request returned an
  // error code, which handleErrorCode shows before the status refresh, except in modes 6 and 13.
  if (this.shouldRetry) {
	this.scheduleTimer(5000);
	}
  else {

	this.releaseKeepScreenOn();

	if (mode != 6) {
	this.scheduleEcuCountdown();
	}

	// Clearing the tracking id keeps a later cancel from saving it for resuming.
	this.trackingId = null;

	if (mode != 6) {
		if (mode != 13) {
	this.handleErrorCode();

	this.updateStatusViews();
 }}
 }

  return;
  }

  /**
   * Runs on the UI thread before the background work: creates the two Handlers, loads preferences
   * and auth info, and sets firstRun and shouldRetry per mode. Except in mode 10, it then sets
   * wifiChecked, keeps the screen on outside modes 6 and 12, and shows dialog 104, which
   * releaseKeepScreenOn dismisses.
   */
  @Override
  protected final void onPreExecute() {

	this.activity.getApplicationContext();
	AppUtils.logDebug();

	this.app = (AppBean)this.activity.getApplication();

this.tickHandler = new Handler();
this.countdownHandler = new Handler();

this.prefs = this.activity.getSharedPreferences(this.activity.getString(R.string.preference_name), Context.MODE_PRIVATE);

// Stored auth info defaults to "0" when absent; that case is only logged and the task goes on.
this.authInfo = this.prefs.getString(this.activity.getString(R.string.prefs_authinfo), "0");
    if (this.authInfo.equals("0")) {
	activity.getApplicationContext();
	AppUtils.logDebug();
		}

// The switch uses fall-through: modes 8 and 13 stop the ticker and then get firstRun false like
// mode 6, and mode 7 starts the ECU countdown and then gets firstRun true like mode 12. Mode 10
// starts the countdown and returns before the keep-screen-on setup, and other modes keep the
// initial firstRun of true.
switch (this.mode) {
case 13:
case 8: {
	this.stopTicking();
  	}
case 6: {
	this.firstRun = false;
	break;
	}
case 7: {
this.scheduleEcuCountdown();
	}
case 12: {
this.firstRun = true;
	break;
	}
case 9:
case 15: {
this.firstRun = true;
	this.shouldRetry = true;
	break;
	}
case 10: {
	this.scheduleEcuCountdown();
	return;
	}
default:
	break;
}

	app.setWifiChecked(true);

	if (mode != 6) {
	if (mode != 12) {
		this.activity.getParent().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	}

	this.activity.showAlertDialog(104);

	return;
}


}
