/*
 * Sends remote engine start and stop commands for a vehicle and tracks their results from a tab
 * screen. startCommandThread() shows a progress dialog and runs run() on a background thread.
 * run() sends the command through sendEngineRequest() and, if the server takes it, starts a timer
 * that polls the command status every two seconds. When no command is pending, updateButtons()
 * picks which of the start and stop buttons to show from stored engine, ignition and auth state,
 * or first loads car info when AppBean flags data as loaded. onPause() saves a pending tracking
 * ID, retry count and command type to preferences; onResume() restores them and resumes polling at
 * once instead of refreshing the buttons.
 */
package com.tallenia.mms.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tallenia.mms.R;
import com.tallenia.mms.net.RemoteHelper;
import com.tallenia.mms.net.VehicleApi;
import com.tallenia.mms.util.AppUtils;
import com.tallenia.mms.util.SettingsStore;

import java.util.Timer;

/**
 * Implements Runnable so the activity itself is the body of the command thread; each listener and
 * handler object below is built with this activity.
 */
public class TabStartActivity extends BaseActivity implements Runnable {
	
    /**
     * Static, so one command thread is shared by every instance of this activity;
     * startCommandThread() will not start another while it is alive.
     */
    static Thread commandThread;
    
    /**
     * Retry count of the current tracking request: reset to 0 for a new request, written to
     * preferences in onPause() and read back in onResume() when a tracking ID was saved.
     */
    int retryCount;
    
    /**
     * onKeyDown() and onResume() treat child 1 as the page to leave with showPrevious().
     */
    ViewFlipper engineFlipper;
    
    ImageView startButton;
    
    ImageView stopButton;
    
    EditText passcodeField;
    
    TextView passcodeMsg;
    
    TextView engineMsg;
    
    private ImageButton settingButton;
    
    /**
     * Application object, cast from getApplication() in onResume(); holds the cross-screen flags
     * for data loaded, session active, update needed, Wi-Fi checked and network ready that this
     * class reads and writes.
     */
    AppBean app;

    /**
     * True while the stop button is shown; it picks stop over start in sendEngineRequest(), the
     * progress message, and the command type saved on pause (1 for stop, 0 for start).
     */
    boolean engineOn;

    /**
     * Created anew in each onResume() and null before the first one, which is why
     * cancelStatusCheck() checks it.
     */
    Handler uiHandler;

    /**
     * Last runnable posted by scheduleStatusCheck(), kept so cancelStatusCheck() can remove it;
     * each new schedule overwrites it, so only the latest post can be withdrawn.
     */
    private Runnable statusRunnable;

    /**
     * Set by run() to true when the request was accepted and false otherwise, before startHandler
     * is messaged.
     */
    boolean responseReceived;

    /**
     * Result of the last startEngine or stopEngine call; a non-null value makes
     * sendEngineRequest() report failure.
     */
    String engineResponse;

    /**
     * Loaded from preferences in onResume(), defaulting to "0" when none is stored; sent with
     * every command and result call.
     */
    String authInfo;

    /**
     * ID of the request in flight, made new by sendEngineRequest(); run() clears it on failure so
     * onPause() persists only an accepted request.
     */
    String trackingId;
    
    /**
     * Code from the last checkCommandResult() call; null before the call returns or when it
     * throws.
     */
    String commandResultCode;

    /**
     * True while a command or car-info load runs, and onWindowFocusChanged() skips its reload
     * while set; onPause() and the non-restoring path of onResume() clear it.
     */
    boolean busy;

    /**
     * ID of the progress dialog last created (102 or 104), so onPause() dismisses the right one.
     */
    private int dialogId;

    /**
     * Coordinates sent with a start request; both are reset to 0 in every onResume().
     */
    private double latitude = 0;

    private double longitude = 0;

    /**
     * Status poll timer; non-null means polling is running, and startPolling() makes no second one
     * until onPause() cancels and nulls it.
     */
    Timer pollTimer = null;
    /**
     * Counter sent with each start request; it begins at 1 and resetCommandCounter() sets it back
     * to 1.
     */
    private int commandCounter = 1;

    /**
     * Seconds left on a running engine, from RemoteHelper.getRemainderSeconds(); set to 1 when
     * none are left but a status check is still scheduled.
     */
    int engineTimeLeft = 0;

    /**
     * Car-info load started by updateButtons(); cancelled and dropped in onPause().
     */
    CarInfoLoadTask commandTask = null;

    /**
     * Set whenever a command waits for its result: after an accepted request, when a saved request
     * is resumed, and when a running engine is found.
     */
    boolean pendingStart = false;

    /**
     * When this task is no longer running, onPause() stops its own pollTimer instead of cancelling
     * the task.
     */
    RemoteStatusTask statusTask = null;

    /**
     * When true, onResume() keeps child 1 of the flipper shown instead of flipping back.
     */
    boolean onPasscodePage = false;
    BaseActivity currentActivity = null;

    /**
     * Reset to null in each onResume(); startCommandThread() refuses an engine start until it is
     * set again.
     */
    String passcode = null;

    /**
     * Progress dialog from case 102 or 104 of createAlertDialog(); dismissed and dropped in
     * onPause() if showing.
     */
    ProgressDialog progressDialog = null;
    
    /**
     * Fetched only in onResume() when signal logging is on; onPause() checks the same setting
     * before using it.
     */
    TelephonyManager telephonyManager = null;
    
    WifiManager wifiManager = null;
    
    WifiInfo wifiInfo = null;
    
    /**
     * Four signal levels passed to RemoteHelper.collectSignalInfo(); onResume() replaces it with
     * app.getSignalLevels() when signal logging is on.
     */
    int[] signalLevels = new int[4];
    
    /**
     * Receives the empty message run() sends when a request finishes, whether or not it was
     * accepted.
     */
    private Handler startHandler = new Handler(new StartErrorHandler(this));

    View.OnTouchListener startTouchListener = new StartButtonTouchListener(this);

    View.OnTouchListener stopTouchListener = new StopButtonTouchListener(this);

    /**
     * Shared by the start and stop buttons; onCreate() wires both to it.
     */
    View.OnClickListener startStopClickListener = new TabStartEngineButtonClickListener(this);

    View.OnClickListener forgotClickListener = new TabStartPassForgotClickListener(this);

    View.OnClickListener settingClickListener = new TabStartOpenSettingsClickListener(this);

    /**
     * Passed to CarInfoLoadTask by updateButtons().
     */
    Handler commandHandler = new Handler(new MainTabMessageHandler(this));

    Handler resultHandler = new Handler(new TabStartCommandResultHandler(this));
	
	/**
	 * Registered for signal strength updates in onResume() and removed in onPause(), both only
	 * when signal logging is on.
	 */
	private PhoneStateListener phoneListener = new StartSignalStrengthListener(this);
    
    @Override
    public void run() {
		
    	getApplicationContext();
    	AppUtils.logDebug();

        // Runs on the thread from startCommandThread(). A true result means the server took the
        // request, so polling starts; otherwise the tracking ID is cleared.
        if (sendEngineRequest()) {
            responseReceived = true;

            // We have been assigned a trackingId.
            // Start the poller for the statusTask
            pendingStart = true;
            // A new request starts its retries from zero; a resumed one keeps its saved count.
            retryCount = 0;
            // First poll after 5 seconds, then every 2 seconds; if a timer is already running,
            // this call does nothing.
            startPolling(5000);
        }
        else {
            responseReceived = false;
            // Cleared so onPause() does not save a request the server refused.
            trackingId = null;
        }
        
        // Sent on both paths from the background thread, so the handler's UI work runs on the main
        // thread where the handler was created.
        startHandler.sendEmptyMessage(0);
        
    }

    /**
     * Starts a daemon Timer that runs CommandStatusPollTask after delay ms and then every 2000 ms;
     * for example, a delay of 5000 gives polls at 5, 7, 9 seconds and so on.
     */
    private void startPolling(long delay) {
    	
    	getApplicationContext();
    	AppUtils.logDebug();

        // Abort here if the timer exists.
        if (pollTimer != null) {
        	
        	getApplicationContext();
        	AppUtils.logDebug();
        	
            return;
        }

        // A daemon timer, so its thread does not keep the process alive.
        pollTimer = new Timer(true);
        pollTimer.schedule(new CommandStatusPollTask(this), delay, 2000L);

    }

    final void logout(boolean exitOnFinish) {
    	
    	// Signal details are collected only when logging is enabled, but the logout runs
    	// either way.
    	if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
			RemoteHelper.collectSignalInfo(this, signalLevels);
		}
    	// Hands off to RemoteHelper.startAuthRequest(), passing exitOnFinish through unchanged.
    	RemoteHelper.startAuthRequest(this, exitOnFinish);
    }

    /**
     * Refreshes the engine screen by one of two paths. If AppBean says data was loaded, it clears
     * that flag and starts CarInfoLoadTask with a dialog type; otherwise it sets the buttons from
     * SettingsStore and then applies the auth check. Any exception, such as Integer.parseInt on a
     * missing or non-numeric stored value, ends in server-busy dialog 23.
     */
    void updateButtons(boolean forceCheckStatus) {
    	
    	getApplicationContext();
    	AppUtils.logDebug();
        
        try {
        	
            // Initial UI setup.
            SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_name), MODE_PRIVATE);

            String nickname = prefs.getString(getString(R.string.prefs_nickname), null);
            // The title changes only when a nickname is stored; otherwise the layout's text stays.
            if (nickname != null) {

                TextView textViewNickName = (TextView)findViewById(R.id.textViewEngineTitle);
                textViewNickName.setText(nickname);

            }
            
            if (app.getDataLoaded()) {
            	
                app.setDataLoaded(false);

                // Dialog type for the load is 5 when the session flag is set (which is then
                // cleared), else 16 if the engine is shown as on, else 2. For example, session off
                // and engineOn true gives 16.
                int dialogType = 2;
                
                if (app.getSessionActive()) {
                	
                    dialogType = 5;
                    app.setSessionActive(false);
                    
                } else {
                    if (engineOn) {
                        dialogType = 16;
                    }
                }
                commandTask = new CarInfoLoadTask(this, dialogType, commandHandler, forceCheckStatus, signalLevels);
                commandTask.execute();
                
                // Marks the screen busy so onWindowFocusChanged() does not start another load
                // while this one runs.
                busy = true;
            }
            else {
            	
                // Check the current state of the ignition, etc.
                SettingsStore store = SettingsStore.getInstance();
                // Reloads stored values before the engine, ignition and stop-permission keys are
                // read below.
                store.load(getApplicationContext());

                // Hidden here; only the no-auth branch below shows it again.
                engineMsg.setVisibility(View.INVISIBLE);

                String engState = store.getValue(getString(R.string.key_engineState));
                // An empty or missing state leaves the buttons as they were, and so does any state
                // above 3, through the default case.
                if (!TextUtils.isEmpty(engState)) {
                	
                    switch(Integer.parseInt(engState)) {
                    	// States 0, 1 and 2 all show the start button and drop any pending status
                    	// check.
                    	case 0:
                    	case 1:
                    	case 2:
	                        engineOn = false;
	                        startButton.setVisibility(View.VISIBLE);
	                        stopButton.setVisibility(View.INVISIBLE);
	                        startButton.setEnabled(true);
	                        startButton.setImageResource(R.drawable.btn_start_big_jp_h);
	                        stopButton.setEnabled(true);
	                        stopButton.setImageResource(R.drawable.btn_stop_jp_h);
	                        cancelStatusCheck();
	                        break;
                    	case 3:
	                        // Look at the canStopEngine status before turning on the Stop button.
	                        String canStopStr = store.getValue(getString(R.string.key_canStopEngine));
	                        String ignStr = store.getValue(getString(R.string.key_ignState));
	
	                        // Stop is shown only when the values are exactly 1 and 2. For example,
	                        // canStop 1 with ignition 1 takes the else branch and shows start. A
	                        // missing value makes parseInt throw, which ends in dialog 23.
	                        if (Integer.parseInt(canStopStr) == 1 && Integer.parseInt(ignStr) == 2) {
	                            engineOn = true;
	                            startButton.setVisibility(View.INVISIBLE);
	                            stopButton.setVisibility(View.VISIBLE);
	                            startButton.setEnabled(true);
	                            startButton.setImageResource(R.drawable.btn_start_big_jp_h);
	                            stopButton.setEnabled(true);
	                            stopButton.setImageResource(R.drawable.btn_stop_jp_h);
	                            // Time left, for example 300 seconds, marks a start as pending; 0
	                            // or less takes the branch below.
	                            engineTimeLeft = RemoteHelper.getRemainderSeconds(getApplicationContext());
	                            if (engineTimeLeft > 0) {
	                                pendingStart = true;
	                            } else {
	                            	
	                            	// No status check while an update is still pending.
	                            	if (app.getUpdateNeeded()) {
	                            		// This break leaves the switch, so no status check is
	                            		// scheduled, but the auth check below still runs.
	                            		break;
	                            	}
	
	                            	pendingStart = true;
	                                // Set to 1 so engineTimeLeft is above zero, as in the branch
	                                // above.
	                                engineTimeLeft = 1;
	                            }
	
	                            // Go to tracking server to check the engine status.
	                            scheduleStatusCheck();
	
	                        } else {
	                            engineOn = false;
	                            startButton.setVisibility(View.VISIBLE);
	                            stopButton.setVisibility(View.INVISIBLE);
	                            startButton.setEnabled(true);
	                            startButton.setImageResource(R.drawable.btn_start_big_jp_h);
	                            stopButton.setEnabled(true);
	                            stopButton.setImageResource(R.drawable.btn_stop_jp_h);
	                            cancelStatusCheck();
	                            
	                        }
	                        break;
                        default:
                        	break;
                    }
                }
                
                // Disable the button if the user has not been authenticated:
                boolean hasAuthKey = prefs.getBoolean(getString(R.string.prefs_hasAuthStart), false);
                // Runs after the state switch and overrides its enabled flags. Without auth, both
                // buttons are disabled with the disabled images; with auth, both are enabled. In
                // both cases their visibility stays as the switch set it.
                if (!hasAuthKey) {
                	
                    startButton.setEnabled(false);
                    startButton.setImageResource(R.drawable.btn_start_big_td_jp_h);
                    stopButton.setEnabled(false);
                    stopButton.setImageResource(R.drawable.btn_stop_td_jp_h);
                                        
                    cancelStatusCheck();
                    engineMsg.setText(R.string.engine_msg_noauth);
                    engineMsg.setVisibility(View.VISIBLE);
                                        
                } else {
                	
                    startButton.setEnabled(true);
                    startButton.setImageResource(R.drawable.btn_start_big_jp_h);
                    stopButton.setEnabled(true);
                    stopButton.setImageResource(R.drawable.btn_stop_jp_h);
                    
                }
            }
        }
        catch (Exception ex) {
        	
        	getApplicationContext();
        	AppUtils.logError();
        	
            showAlertDialog(23);
        }
    }
    
    /**
     * Asks the server for the result of trackingId and stores the code in commandResultCode. It
     * returns true for any non-null code other than "0", such as "5". It returns false for "0",
     * for null, and when the call throws.
     */
    final boolean checkCommandResult() {
    	
    	getApplicationContext();
    	AppUtils.logDebug();
        
        // Cleared first so a failed call leaves null rather than the previous code.
        commandResultCode = null;

        try {
        	
        	if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
				RemoteHelper.collectSignalInfo(this, signalLevels);
			}
            commandResultCode = VehicleApi.sendCommand(getApplicationContext(), authInfo, trackingId);
            if (commandResultCode != null && !commandResultCode.equals("0")) {
                return true;
            }
            else
            {
            	if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
    				RemoteHelper.collectSignalInfo(this, signalLevels);
    			}
                return false;
            }
        }
        catch (Exception ex) {
        	
        	if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
				RemoteHelper.collectSignalInfo(this, signalLevels);
			}
        	
        	getApplicationContext();
        	AppUtils.logError();
        }

        return false;
    }

    /**
     * Sends a start when the engine is shown as off and a stop when it is on, under a new tracking
     * ID. It returns false only when the start or stop call returns a non-null response, so run()
     * treats every other outcome as accepted.
     */
    private boolean sendEngineRequest() {
    	
    	getApplicationContext();
    	AppUtils.logDebug();
        
        try {
        	
            // A new ID for each request; run() polls under it and onPause() saves it.
            trackingId = RemoteHelper.newRequestId();

            if (!engineOn) {

                getApplicationContext();
                AppUtils.logDebug();

                // Command the engine to start.
                // Load the preferences to send to server.
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // Start options come from the default shared preferences, falling back to the
                // string resource defaults when unset.
                String climateControl = settings.getString(getString(R.string.set_ac), getString(R.string.setting_ac_default));

                String rearDefrost = settings.getString(getString(R.string.set_rDef), getString(R.string.setting_defogger_value_default));

                String idleTime = settings.getString(getString(R.string.set_idleTime), getString(R.string.setting_idle_value_default));
                // Cleared before the call so a thrown exception leaves null here.
                engineResponse = null;

                if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
    				RemoteHelper.collectSignalInfo(this, signalLevels);
    			}
                // Passcode, coordinates and counter go only with a start; a stop sends just auth
                // info and the tracking ID.
                engineResponse = VehicleApi.startEngine(getApplicationContext(),passcode, authInfo, latitude, longitude, climateControl, commandCounter, trackingId, rearDefrost, idleTime);
                if (engineResponse != null) {
                	
                	if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
        				RemoteHelper.collectSignalInfo(this, signalLevels);
        			}
                    return false;
                }
            }
            else {

                // Command the engine to stop.
                getApplicationContext();
                AppUtils.logDebug();
                
                engineResponse = null;

                if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
    				RemoteHelper.collectSignalInfo(this, signalLevels);
    			}
                engineResponse = VehicleApi.stopEngine(getApplicationContext(), authInfo, trackingId);
                if (engineResponse != null) {
                	
                	if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
        				RemoteHelper.collectSignalInfo(this, signalLevels);
        			}
                    return false;
                }
            }
        }
        catch (Exception e) {
        	
        	if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
				RemoteHelper.collectSignalInfo(this, signalLevels);
			}
        	
        	getApplicationContext();
        	AppUtils.logError();
        	
            return true;
        }

        return true;
    }

    private void scheduleStatusCheck() {
    	
    	// Clearing the flag lets a later refresh schedule a check again. In the no-time-left case
    	// updateButtons() skips the check while the flag is set.
    	app.setUpdateNeeded(false);
    	
        statusRunnable = new RetryConnectionTask(this);

        // Posted on uiHandler to run 1 second later, so onResume() must have created the handler
        // first; cancelStatusCheck() can withdraw the runnable before it runs.
        uiHandler.postDelayed(statusRunnable, 1000);
    }

    final void clearTrackingInfo() {
    	
    	// Removes the three keys onPause() writes for a pending request, so the next onResume()
    	// does not resume it; commit() writes synchronously.
    	SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference_name), MODE_PRIVATE).edit();
    	editor.remove(getString(R.string.prefs_trackingId));
    	editor.remove(getString(R.string.prefs_retryCount));
    	editor.remove(getString(R.string.prefs_command));
    	editor.commit();
    }

    final void cancelStatusCheck() {

        // Withdraws a posted status check that has not yet run; before onResume() has created
        // uiHandler, this does nothing.
        if (uiHandler != null) {
            uiHandler.removeCallbacks(statusRunnable);
        }
    }
        
    /*
     * Start a request in a new thread.
     */
    final synchronized void startCommandThread() {

    	// Synchronized and guarded by the static thread, so a second call while a request runs is
    	// ignored. A start with no passcode shows dialog 42 and sends nothing.
    	getApplicationContext();
    	AppUtils.logDebug();

    	if (commandThread != null && commandThread.isAlive()) {
			return;
		}
    	
    	// The passcode is needed only for an engine start request.
    	if (!engineOn && passcode == null) {
    		showAlertDialog(42);
    		return;
    	}
    	
    	// getParent() is the hosting activity; its window keeps the keep-screen-on flag until
    	// onPause() clears it.
    	getParent().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	app.setWifiChecked(true);
    	
        // Progress dialog 102, whose message follows engineOn at the moment it is created.
        showAlertDialog(102);
        
        busy = true;
		Thread thread = new Thread(this);
		thread.start();
		// Stored after start(), so the isAlive() check above sees the new thread on the next call.
		TabStartActivity.commandThread = thread;
    }
    
    public final void resetCommandCounter() {
    	// Sets the counter sent with start requests back to its initial value.
    	commandCounter = 1;
    }

    @Override
    protected final Dialog createAlertDialog(int internalId) {
    	
    	// Maps an internal dialog ID to a dialog. Cases 0 and 16 return a yes/no dialog at once,
    	// and 102 and 104 return a progress dialog and record its ID. IDs with no case give null;
    	// every other case falls to the end, where the dialog is made non-cancelable. The
    	// createWebDialog() cases set a custom view built from a message resource and the ID, and
    	// set no buttons here.
    	getApplicationContext();
    	AppUtils.logDebug();
        
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

        switch(internalId) {

            case 0:

                alertbox.setMessage(getText(R.string.dialogmsg_backkey));
                alertbox.setPositiveButton(getText(R.string.alertbtn_yes), new TabStartConfirmClickListener(this));                    
                alertbox.setNegativeButton(getText(R.string.alertbtn_no), new TabStartBackKeyNoClickListener(this));

                alertbox.setCancelable(false);
                return alertbox.create();

            // Cases 5, 23 and 99 share the server-busy text but differ in their OK listener.
            case 5:
                // Server busy
                alertbox.setMessage(getText(R.string.dialogmsg_serverbusy));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new StartDialogNoOpListener(this));
                break;

            case 11:
                
                alertbox.setMessage(getText(R.string.dialogmsg_usernotfound_home));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new StartDialogCloseListener(this));
                					
                break;

            case 12:
                // Auth info has expired
                alertbox.setMessage(getText(R.string.dialogmsg_authexpired));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new StartDialogCancelListener(this));
                break;

            case 13:
                alertbox.setMessage(getText(R.string.dialogmsg_phoneid_err));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new StartDialogRetryListener(this));
                break;

            case 16:
            	
            	alertbox.setMessage(getText(R.string.dialogmsg_faq));
                alertbox.setPositiveButton(getText(R.string.alertbtn_yes), new TabStartFaqLinkClickListener(this));
                alertbox.setNegativeButton(getText(R.string.alertbtn_no), new StartDialogDismissListener(this));

                alertbox.setCancelable(false);
                return alertbox.create();

            case 17:

                alertbox.setMessage(getText(R.string.dialogmsg_noauth_start));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new StartDialogIgnoreListener(this));
                break;

            case 22:
                // Fail to get response
                alertbox.setMessage(getText(R.string.dialogmsg_comneterr));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new TabStartNetworkErrorOkClickListener(this));
                break;

            case 23:
                
                alertbox.setMessage(getText(R.string.dialogmsg_serverbusy));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new TabStartServerBusyOkClickListener(this));
                break;

            case 24:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
                alertbox.setMessage(getText(R.string.dialogmsg_getcommand_startng));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new TabStartStartResultFailedOkClickListener(this));
                break;

            case 29:

                alertbox.setMessage(getText(R.string.dialogmsg_noauth_stop));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new TabStartNoAuthStopOkClickListener(this));
                break;

            case 32:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
                alertbox.setMessage(getText(R.string.dialogmsg_getcommand_stopng));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new TabStartStopResultFailedOkClickListener(this));
                break;

            case 36:
                alertbox.setMessage(getText(R.string.dialogmsg_carinfong_start));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new TabStartCarInfoStartFailedOkClickListener(this));
                break;

            case 37:
                alertbox.setMessage(getText(R.string.dialogmsg_carinfong_stop));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new TabStartCarInfoStopFailedOkClickListener(this));
                break;

            case 42:
            	
                alertbox.setMessage(getText(R.string.dialogmsg_pinng));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new TabStartPinErrorOkClickListener(this));
                
                break;
                
            case 45:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_othercommand_startng, internalId));
                
                break;
                
            case 46:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_othercommand_stopng, internalId));
                
                break;

            case 50:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
                alertbox.setMessage(getText(R.string.dialogmsg_getcommand_startng));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new TabStartStartRequestFailedOkClickListener(this));
                break;

            case 51:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
                alertbox.setMessage(getText(R.string.dialogmsg_getcommand_stopng));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new TabStartStopRequestFailedOkClickListener(this));
                break;

            // Paired IDs share one case and the same text, but each passes its own ID to the web
            // dialog.
            case 55:
            case 60:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_notuserstartengine, internalId));
                break;

            case 56:
            case 70:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_enginestoped, internalId));
                break;
                
            case 62:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_cmdenginestartng_manual, internalId));
                
                break;
                
            case 63:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_cmdenginestartng_remosta, internalId));
                
                break;
                
            case 64:
            case 122:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_ons18, internalId));
                
                break;
                
            case 65:
            case 86:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_cmdenginestopng_manual, internalId));
                
                break;
                
            case 71:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
                alertbox.setMessage(getText(R.string.dialogmsg_factrialcodeng_start));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new TabStartStartBlockedOkClickListener(this));
                
                break;
                
            case 72:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
                alertbox.setMessage(getText(R.string.dialogmsg_factrialcodeng_stop));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new TabStartStopBlockedOkClickListener(this));
                
                break;
                
            case 76:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_factrialcode_dooropen, internalId));
                
                break;
                
            case 77:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
                                
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_factrialcode_hoodopen, internalId));
                
                break;
                
            case 78:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_factrialcode_shiftp, internalId));
                
                break;
                
            case 79:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_factrialcode_brakeon, internalId));
                
                break;
                
            case 81:
            case 82:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_cmdsocketerror, internalId));
                           
                break;

            case 99:
                
                alertbox.setMessage(getText(R.string.dialogmsg_serverbusy));
                alertbox.setPositiveButton(getText(R.string.alertbtn_ok), new TabStartCommandServerBusyOkClickListener(this));
                break;

            case 102:
            	
            	dialogId = 102;
            	
                progressDialog = new ProgressDialog(this);
                // Shows the stop or start message according to engineOn at creation time.
                progressDialog.setMessage(getText(engineOn ? R.string.progress_msg_enginestop : R.string.progress_msg_engine));
                progressDialog.setCancelable(false);
                progressDialog.setOnKeyListener(new TabStartEngineProgressKeyListener(this));
                                
                return progressDialog;

            case 104:
            	
            	dialogId = 104;
            	
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getText(R.string.progress_msg));
                progressDialog.setCancelable(false);
                progressDialog.setOnKeyListener(new TabStartProgressKeyListener(this));
                                
                return progressDialog;
                
            case 121:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_ons17, internalId));
                
                break;
                
            case 123:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_ons19, internalId));
                
                break;
                
            case 124:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_ons79, internalId));
                
                break;
                
            case 125:
            	
            	new StringBuilder("commandRsultCd=").append(commandResultCode);
            	getApplicationContext();
            	AppUtils.logDebug();
            	
            	alertbox.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_ons80, internalId));
                
                break;
            	
            default:
            	
            	// Unknown IDs make this method return null.
            	alertbox = null;
        }

        if (alertbox == null) {
        	return null;
        }
        
        alertbox.setCancelable(false);
        return alertbox.create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	getApplicationContext();
    	AppUtils.logDebug();

        // Binds the views and wires the listeners; button state is left to onResume().
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tabstart_activity);

        engineFlipper = (ViewFlipper)findViewById(R.id.viewFlipperEngine);
        startButton = (ImageView)findViewById(R.id.buttonStart);
        stopButton = (ImageView)findViewById(R.id.buttonStop);
        passcodeField = (EditText)findViewById(R.id.editTextPasscode);
        passcodeMsg = (TextView)findViewById(R.id.textViewPasscodeMsg);
        engineMsg = (TextView)findViewById(R.id.textViewEngineMsg);
        settingButton = (ImageButton)findViewById(R.id.settingButton_start);

        // Both buttons share one click listener but have separate touch listeners.
        startButton.setOnClickListener(startStopClickListener);
        startButton.setOnTouchListener(startTouchListener);
        stopButton.setOnClickListener(startStopClickListener);
        stopButton.setOnTouchListener(stopTouchListener);
        passcodeField.addTextChangedListener(new StartSearchTextWatcher(this));

        Button forgotButton = (Button) findViewById(R.id.buttonPassForgot);
        forgotButton.setOnClickListener(forgotClickListener);

        settingButton.setOnClickListener(settingClickListener);
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	getApplicationContext();
    	AppUtils.logDebug();
    	
    	 switch (keyCode) {
         	
             case KeyEvent.KEYCODE_BACK:{
	             // Back on child 1 returns to the previous child; anywhere else it asks for
	             // confirmation with dialog 0. Both paths return true, so back never reaches the
	             // default handling.
	             if (engineFlipper.getDisplayedChild() == 1) {
	                 engineFlipper.showPrevious();
	             } else {
	                 showAlertDialog(0);
	             }
	             return true;
         	}
         	default: {
                return super.onKeyDown(keyCode, event);
         	}
    	 }
    }

    @Override
    public void onLowMemory() {
    	
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);

        // Converts bytes to whole MB with two divisions by 1024; for example, 268435456 bytes
        // gives 256.
        new StringBuilder("memoryInfo.availMem[MB] = ").append((int) (memoryInfo.availMem / 1024L / 1024L));
        getApplicationContext();
        AppUtils.logDebug();
        	
        new StringBuilder("memoryInfo.threshold[MB] = ").append((int) (memoryInfo.threshold / 1024L / 1024L));
        getApplicationContext();
        AppUtils.logDebug();
        
        super.onLowMemory();
    }
    
    @Override
    protected void onPause() {
    	
    	getApplicationContext();
    	AppUtils.logDebug();

        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passcodeField.getWindowToken(), 0);

        // Stops both the delayed status check and the poll timer; nulling the timer lets
        // startPolling() create a new one after resume.
        if (uiHandler != null) {
            cancelStatusCheck();
        }

        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            // Dismissed by the ID recorded in createAlertDialog().
            dismissAlertDialog(dialogId);
            progressDialog = null;
        }
        
        app.setWifiChecked(false);
        
        getParent().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        busy = false;
        // Set true for a plain pause and reset below when a request is saved, so
        // onWindowFocusChanged() reloads only after a pause with no request pending.
        app.setSessionActive(true);
        
        app.setNetworkReady(false);

        // Save the tracking ID in onPause.
        // We want to retrieve this later.
        if (trackingId != null) {

            SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getString(R.string.prefs_trackingId), trackingId);
            editor.putInt(getString(R.string.prefs_retryCount), retryCount);
            // 1 means a stop was sent and 0 a start; onResume() reads this back into engineOn.
            int commandType = engineOn ? 1 : 0; 
            editor.putInt(getString(R.string.prefs_command), commandType);
            editor.commit();
            
            app.setSessionActive(false);
        }

        if (commandTask != null) {
            commandTask.cancel(true);
            commandTask = null;
        }

        if (statusTask != null) {
            // A running status task is cancelled; otherwise only the task's own timer is stopped.
            if (statusTask.getStatus() == AsyncTask.Status.RUNNING) {
                statusTask.cancel(true);
            }
            else {
                if (statusTask.pollTimer != null) {
                    statusTask.pollTimer.cancel();
                    statusTask.pollTimer.purge();
                }
            }
        }
        
		if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
			// Same setting check as in onResume(), where the manager is fetched.
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}

        super.onPause();
    }

    @Override
    protected void onResume() {
    	
    	getApplicationContext();
    	AppUtils.logDebug();
    	
    	super.onResume();
		
        // Start listening to signal strength changes.
        if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
        	
        	// Fetched again on each resume while signal logging is on; onPause() removes the
        	// listener under the same check.
        	telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        	telephonyManager.listen(phoneListener, android.telephony.PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        	wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        	wifiInfo = wifiManager.getConnectionInfo();
			
		}
    	
        currentActivity = this;
        app = (AppBean) getApplication();
        
        if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
			signalLevels = app.getSignalLevels();
		}

        // Coordinates restart at 0 on each resume.
        latitude = 0;
        longitude = 0;

        // Returns to the previous child unless onPasscodePage says child 1 should stay.
        if (engineFlipper.getDisplayedChild() == 1 && !onPasscodePage) {
            engineFlipper.showPrevious();
        }

        // A new handler on each resume; onPause() already withdrew any check posted on the
        // previous one.
        uiHandler = new Handler();

        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_name), MODE_PRIVATE);

        // Load the auth info for use throughout the app.
        authInfo = prefs.getString(getString(R.string.prefs_authinfo), "0");

        if (authInfo.equals("0")) {
            
        	getApplicationContext();
        	AppUtils.logDebug();
        }

        // Forces the passcode to be given again before the next start.
        passcode = null;

        trackingId = prefs.getString(getString(R.string.prefs_trackingId), null);
        if (trackingId != null) {

            retryCount = prefs.getInt(getString(R.string.prefs_retryCount), 0);

            // 999 stands for no stored command. Only 0 and 1 restore a request; any other value
            // leaves engineOn unchanged and falls through to updateButtons() with trackingId still
            // set.
            int commandType = prefs.getInt(getString(R.string.prefs_command), 999);
            switch (commandType) {
                case 0: engineOn = false; break;
                case 1: engineOn = true; break;
                default: break;
            }

            if (commandType == 0 || commandType == 1) {
                // Remove the Retry count, Tracking ID, and Command from prefs
                SharedPreferences.Editor editor = prefs.edit();
                // Removed now; onPause() writes them again as long as trackingId is set.
                editor.remove(getString(R.string.prefs_trackingId));
                editor.remove(getString(R.string.prefs_retryCount));
                editor.remove(getString(R.string.prefs_command));
                editor.commit();
                
                app.setWifiChecked(true);

                showAlertDialog(102);

                pendingStart = true;
                // Polls at once and then every 2 seconds, keeping the restored retryCount.
                startPolling(0);

                // Skips updateButtons(), so the buttons are left as they are while the
                // restored request is polled.
                return;
            }
        }

        // busy is cleared only on this path, because the restore path above returns first.
        busy = false;
        updateButtons(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	
    	getApplicationContext();
    	AppUtils.logDebug();
        
        super.onWindowFocusChanged(hasFocus);
        // Reload only when the session flag is set, no request is running and the activity is
        // resumed. Setting dataLoaded sends updateButtons() down the CarInfoLoadTask branch,
        // where the session flag picks dialog type 5.
        if (hasFocus && app.getSessionActive() && !busy && getResumed()) {
            app.setDataLoaded(true);
            updateButtons(false);
            // Cleared again here, though updateButtons() already clears it when it chooses dialog
            // type 5.
            app.setSessionActive(false);
        }
    }
    
}
