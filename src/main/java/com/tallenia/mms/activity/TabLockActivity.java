/*
 * Sends remote door lock and unlock requests for a vehicle and shows the result, authorization
 * state and a timed door message. onResume picks one of three paths: resume polling for a command
 * whose tracking id an earlier onPause persisted, start a new command when the application object
 * reports an ECU connection, or refresh the buttons and status text. startCommand starts a worker
 * thread that runs run(), which calls runCommand and then posts message 0 to workerHandler.
 * checkCommandResult asks VehicleApi for the outcome of the request identified by trackingId. The
 * worker thread and the handlers share state through fields such as commandType, trackingId,
 * authInfo, passcode, errorCode and commandResult, and through AppBean flags and
 * SharedPreferences.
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
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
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

import java.util.Date;
import java.util.Timer;

/**
 * @class TabLockActivity
 * @brief Tab screen for remote door lock and unlock
 */
public class TabLockActivity extends BaseActivity implements Runnable {
    /**
     * Polling timer created by startPolling; while it is non-null startPolling will not schedule a
     * second one, and onPause cancels it and sets it back to null.
     */
    Timer timer = null;
    /**
     * Loader started by the data-loaded branch of refreshLockState and cancelled with interruption
     * in onPause.
     */
    private CarInfoLoadTask commandTask = null;
    /**
     * Static, so the alive check in startCommand also sees a thread started by another instance of
     * this activity; while that thread runs, startCommand returns without doing anything.
     */
    static Thread worker;
    
    /**
     * Runnable returned by RemoteHelper.startCountdown; onPause removes it from countdownHandler
     * so the status countdown stops while paused.
     */
    private Runnable countdownRunnable = null;
    private Handler countdownHandler = null;
    /**
     * CountdownRunnable that refreshLockState posts one second after it restores the door message;
     * stopCountdown removes it from uiHandler.
     */
    private Runnable tickRunnable;
    /**
     * Seconds left of the 180 second door message window, computed in refreshLockState; for
     * example, a message stored 100000 ms ago leaves (180000 - 100000) / 1000 = 80.
     */
    int remainingSeconds;
    /**
     * Set to true only on the onResume path that resumes polling for a persisted command.
     */
    boolean waitingForCommand = false;
    
    ViewFlipper flipper;
    TextView statusText;
    TextView secondaryStatusText;
    /**
     * Reset to 0 by startPolling and saved to preferences together with trackingId in onPause, so
     * a resumed poll can restore it.
     */
    int retryCount;
    /**
     * True while a command or a data load is in flight; onWindowFocusChanged does not refresh
     * while it is set, and onResume clears it before choosing a path.
     */
    boolean busy;
    EditText passcodeInput;
    ImageView lockButton;
    ImageView unlockButton;
    TextView passcodeMessage;
    AppBean app;
    /**
     * 0 selects the lock branch and 1 the unlock branch of runCommand; onPause stores it as 2 or 3
     * and onResume maps it back.
     */
    int commandType;
    
    /**
     * Created for dialog ids 103 and 104; onPause dismisses it through dialogId and clears it so
     * no window is leaked.
     */
    ProgressDialog progressDialog = null;

    private RemoteStatusTask statusTask = null;
    TelephonyManager telephonyManager = null;
    WifiManager wifiManager = null;
    WifiInfo wifiInfo = null;
    
    /**
     * Outcome returned by checkCommandResult; null or "0" counts as failure, and several error
     * dialogs log it.
     */
    String commandResult;
    /**
     * Read from preferences in onResume, with "0" when the key is absent; every VehicleApi call
     * and the passcode derivation use it.
     */
    String authInfo;
    /**
     * A new id is generated on each runCommand; if it is non-null at onPause, it is persisted so
     * the next onResume polls for that request instead of sending it again.
     */
    String trackingId;
    /**
     * Cleared on every onResume; an unlock without passcodeNeeded requires it to be non-null,
     * otherwise startCommand shows dialog 42.
     */
    String passcode = null;
    /**
     * Null after a VehicleApi lock or unlock call means the request was accepted; any non-null
     * value makes runCommand return false.
     */
    String errorCode;
    /**
     * Four levels passed to signal collection and loader tasks; onResume replaces the array with
     * app.getSignalLevels() when signal logging is enabled.
     */
    int[] signalLevels = new int[4];
    
    /**
     * Set by onResume when the application result code is 4; runCommand consumes it once to derive
     * the passcode from authInfo and the app token.
     */
    private boolean passcodeNeeded = false;
    /**
     * Written by run() on the worker thread before message 0 is sent, so the handler reads the
     * value that belongs to this run.
     */
    boolean commandSucceeded;
    /**
     * While false, onResume returns the flipper from child 1 to child 0.
     */
    boolean flipped = false;
    
    /**
     * Records which progress dialog, 103 or 104, createAlertDialog last built, so onPause can
     * dismiss it by id.
     */
    private int dialogId;
    
    /**
     * A new instance is created each time refreshLockState reaches its display path; stopCountdown
     * removes tickRunnable from it.
     */
    Handler uiHandler;
    
    /**
     * Created together with the activity, so its callback runs on the thread that built the
     * activity rather than on the worker; run() posts message 0 here.
     */
    private Handler workerHandler = new Handler(new TabLockMessageHandler(this));
    
    /**
     * Each touch and click listener keeps a reference to this activity and works on its fields.
     */
    View.OnTouchListener lockTouchListener = new TabLockButtonTouchListener(this);
    View.OnTouchListener unlockTouchListener = new UnlockButtonTouchListener(this);
    View.OnClickListener lockClickListener = new PasscodeModeClickListener(this);
    View.OnClickListener unlockClickListener = new PasscodeEntryClickListener(this);
    View.OnClickListener forgotClickListener = new TabLockCancelClickListener(this);
    View.OnClickListener settingsClickListener = new OpenSettingsClickListener(this);
    
    /**
     * Given to every CarInfoLoadTask started by refreshLockState so the load result comes back to
     * this activity.
     */
    private Handler resultHandler = new Handler(new LockResultHandler(this));
    Handler statusHandler = new Handler(new LockStatusHandler(this));
    
    /**
     * Registered for signal strengths in onResume and unregistered in onPause, both only when
     * signal logging is enabled.
     */
    private PhoneStateListener phoneListener = new TabLockSignalStrengthListener(this);

    private ImageButton settingsButton;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.logDebug();
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tablock_activity);
        
        // Initialize view variables
        statusText = (TextView) findViewById(R.id.textViewLockStatus);
        secondaryStatusText = (TextView) findViewById(R.id.textViewLockStatus2);
        
        flipper = (ViewFlipper) findViewById(R.id.viewFlipperLock);
        passcodeInput = (EditText) findViewById(R.id.editTextPasscode);
        lockButton = (ImageView) findViewById(R.id.buttonLock);
        unlockButton = (ImageView) findViewById(R.id.buttonUnlock);
        passcodeMessage = (TextView) findViewById(R.id.textViewPasscodeMsg);
        
        settingsButton = (ImageButton) findViewById(R.id.settingButton_lock);

        // Disable buttons at first
        lockButton.setEnabled(false);
        // Both buttons stay disabled until refreshLockState reaches its display path and applies
        // the hasAuthLock and hasAuthUnlock preferences.
        unlockButton.setEnabled(false);
        
        // Set listeners
        lockButton.setOnClickListener(lockClickListener);
        lockButton.setOnTouchListener(lockTouchListener);
        unlockButton.setOnClickListener(unlockClickListener);
        unlockButton.setOnTouchListener(unlockTouchListener);
        
        // Watches the passcode field; the watcher holds this activity.
        passcodeInput.addTextChangedListener(new PinTextWatcher(this));
        Button btn = (Button) findViewById(R.id.buttonPassForgot);
        btn.setOnClickListener(forgotClickListener);
        
        settingsButton.setOnClickListener(settingsClickListener);
        
    }
    
    @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on flipper child 1 steps back to child 0 instead of leaving; on any other child it
        // shows confirmation dialog 0, whose Yes and No listeners decide what happens. The key is
        // consumed in both cases.
        AppUtils.logDebug();
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (flipper.getDisplayedChild() == 1) {
                flipper.showPrevious();
                return true;
            } else {
                showAlertDialog(0);
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    
    @Override
    public void onLowMemory() {
        // Reads available memory and the low-memory threshold and divides each by 1024 twice to
        // get megabytes, so 268435456 bytes becomes 256.
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        new StringBuilder("memoryInfo.availMem[MB] = ").append((int)(memoryInfo.availMem/1024/1024));
        AppUtils.logDebug();
        
        new StringBuilder("memoryInfo.threshold[MB] = ").append((int)(memoryInfo.threshold/1024/1024));
        AppUtils.logDebug();
        
        super.onLowMemory();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        AppUtils.logDebug();
        // Hide soft keyboard
        InputMethodManager imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the window loses focus.
        imManager.hideSoftInputFromWindow(passcodeInput.getWindowToken(), 0);

        // Marks the session active so a later refreshLockState load uses type 4 and
        // onWindowFocusChanged refreshes on return; it is cleared again below if a command is
        // persisted.
        app.setSessionActive(true);
        app.setNetworkReady(false);
        app.setWifiChecked(false);

        // Dismiss progress dialog not to leak window
        if (progressDialog != null && progressDialog.isShowing()) {
            dismissAlertDialog(dialogId);
            progressDialog = null;
        }
        
        // Remove screen dimming preventer
        getParent().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Cancel task
        if (timer != null) {
            // purge drops the cancelled tasks from the queue, and setting the field to null lets
            // startPolling create a new timer on the next resume.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // A non-null tracking id means a command may still be in flight; its id, retry count and
        // code are saved so onResume can poll for it instead of sending it again.
        if (trackingId != null) {
            SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getString(R.string.prefs_trackingId), trackingId);
            editor.putInt(getString(R.string.prefs_retryCount), retryCount);
            // commandType 0 is stored as 2 and any other value as 3; onResume accepts only these
            // two codes.
            editor.putInt(getString(R.string.prefs_command), commandType == 0 ? 2 : 3);
            editor.commit();
            
            app.setSessionActive(false);
        }
        // The running loader is cancelled with interruption and released so its result is not
        // delivered to a paused screen.
        if (commandTask != null) {
            commandTask.cancel(true);
            commandTask = null;
        }
        
        // Remove countdown
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownRunnable);
        }
        // Cancel status poll task/timer
        if (statusTask != null) {
            // A running status task is cancelled with interruption; one that is not running has
            // only its poll timer stopped.
            if (statusTask.getStatus() == AsyncTask.Status.RUNNING) {
                statusTask.cancel(true);
            } else if (statusTask.pollTimer != null) {
                statusTask.pollTimer.cancel();
                statusTask.pollTimer.purge();
            }
        }
        
        // Removes the door message tick and shows the primary status text again.
        stopCountdown();
        
        // Uses the same check as the registration in onResume, so the listener is only removed if
        // it was added.
        if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
            // Stop listening to Signal Strength
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        
        super.onPause();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        AppUtils.logDebug();
        
        super.onResume();
        
        if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
            // Get telephony managers
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Signal strength updates start arriving only after this call; the Wi-Fi connection
            // info is captured once per resume.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiInfo = wifiManager.getConnectionInfo();
        } 
        
        // app is assigned here and not in onCreate, so every method that reads it depends on
        // onResume having run first.
        app = (AppBean) getApplication();
        
        if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
            // Get signal levels
            signalLevels = app.getSignalLevels();
        }
        
        // Restore flipper view
        if (flipper.getDisplayedChild() == 1 && !flipped) {
            // Returns to child 0 unless flipped asks to keep the second page.
            flipper.showPrevious();
        }
        
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_name), MODE_PRIVATE);
        authInfo = prefs.getString(getString(R.string.prefs_authinfo), "0");
        // An absent or "0" auth value is only logged; execution continues with authInfo set to
        // "0".
        if (authInfo.equals("0")) {
            // Session invalid
            AppUtils.logDebug();
        }
        // Cleared so that a passcode entered before the pause cannot be sent with a new unlock.
        passcode = null;
        
        // If data was not deleted by previous command, infer that it has died
        trackingId = prefs.getString(getString(R.string.prefs_trackingId), null);
        if (trackingId != null) {
            // Restores the retry count saved with the tracking id, defaulting to 0.
            retryCount = prefs.getInt(getString(R.string.prefs_retryCount), 0);
            // 999 is the default when the key is missing; the switch then leaves commandType
            // unchanged and the check below fails, so the normal path runs with trackingId still
            // set.
            int command = prefs.getInt(getString(R.string.prefs_command), 999);
            switch (command) {
                case 2:
                    commandType = 0;
                    break;
                case 3:
                    commandType = 1;
                    break;
                default:
                    break;
            }
            // The stored keys are removed before polling begins; after that, only a non-null
            // trackingId at the next onPause writes them again.
            if (command == 2 || command == 3) {
                // Resume command
                
                // Delete SP data
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(getString(R.string.prefs_trackingId));
                editor.remove(getString(R.string.prefs_retryCount));
                editor.remove(getString(R.string.prefs_command));
                editor.commit();
                
                // Shows progress dialog 103 and starts polling at once with delay 0, then returns
                // so the display refresh below is skipped.
                app.setWifiChecked(true);
                showAlertDialog(103);
                
                waitingForCommand = true;
                startPolling(0);
                return;
            }
        }
        
        busy = false;
        // The ECU flag is consumed once: result code 3 selects lock and 4 selects unlock with a
        // derived passcode, while any other code keeps the previous commandType and still starts a
        // command.
        if (app.getEcuConnected()) {
            // Reset flag
            app.setEcuConnected(false);
            // Decide command type
            if (app.getResultCode() == 3) {
                commandType = 0;
            } else if (app.getResultCode() == 4) {
                commandType = 1;
                passcodeNeeded = true;
            }
            startCommand();
        } else {
            // With no pending or resumed command, the screen is refreshed without forcing.
            refreshLockState(false);
        }
    }
    
    void startPolling(long delay) {
        // Resets retryCount to 0, then schedules LockTimeoutTask on a daemon timer after delay ms
        // and every 2000 ms after that; if a timer already exists, the call only logs and
        // schedules nothing.
        AppUtils.logDebug();
        
        retryCount = 0;
        if (timer != null) {
            AppUtils.logDebug();
        } else {
            timer = new Timer(true);
            timer.schedule(new LockTimeoutTask(this), delay, 2000L);
        }
    }
    
    /**
     * Collects signal information first when logging is enabled, then starts the authentication
     * request through RemoteHelper, passing exitOnFinish on.
     */
    static void logout(TabLockActivity activity, boolean exitOnFinish) {
        if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
            RemoteHelper.collectSignalInfo(activity, activity.signalLevels);
        }
        RemoteHelper.startAuthRequest(activity, exitOnFinish);
    }
    
    /**
     * Removes the three persisted command keys and clears trackingId, so the next onPause does not
     * write them back.
     */
    static void clearPendingCommand(TabLockActivity activity) {
        // Delete stored command data
        SharedPreferences.Editor editor = activity.getSharedPreferences(
                activity.getString(R.string.preference_name), MODE_PRIVATE).edit();
        editor.remove(activity.getString(R.string.prefs_trackingId));
        editor.remove(activity.getString(R.string.prefs_retryCount));
        editor.remove(activity.getString(R.string.prefs_command));
        editor.commit();
        activity.trackingId = null;
    }
    
    void refreshLockState(boolean force) {
        // Has two paths: when the app data-loaded flag is set, it starts a CarInfoLoadTask and
        // returns with busy set; otherwise it applies the nickname, authorization, door message
        // and polling countdown to the screen.
        AppUtils.logDebug();
        
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_name), MODE_PRIVATE);
        // The title shows the stored nickname when there is one; otherwise the layout text stays.
        String title = prefs.getString(getString(R.string.prefs_nickname), null);
        if (title != null) {
            ((TextView) findViewById(R.id.textViewLockTitle)).setText(title);
        }

        if (app.getDataLoaded()) {
            app.setDataLoaded(false);
            
            // Load type is 4 when the session is active, which also clears the flag; otherwise 1
            // when commandType is 0 and 15 for any other value.
            int type = 4;
            if (app.getSessionActive()) {
                app.setSessionActive(false);
            } else if (commandType == 0) {
                type = 1;
            } else {
                type = 15;
            }
            
            commandTask = new CarInfoLoadTask(this, type, resultHandler, force, signalLevels);
            commandTask.execute();
            
            
            busy = true;
            return; // Stop processing
        }
        
        // Both buttons start enabled with normal images, and the authorization checks below
        // disable the ones the user may not use.
        statusText.setVisibility(View.INVISIBLE);
        statusText.setText("");
        lockButton.setVisibility(View.VISIBLE);
        lockButton.setEnabled(true);
        lockButton.setImageResource(R.drawable.btn_lock_big_jp_h);
        unlockButton.setVisibility(View.VISIBLE);
        unlockButton.setEnabled(true);
        unlockButton.setImageResource(R.drawable.btn_unlock_jp_h);
        
        boolean hasAuthLock = 
                prefs.getBoolean(getString(R.string.prefs_hasAuthLock), false);
        boolean hasAuthUnlock = 
                prefs.getBoolean(getString(R.string.prefs_hasAuthUnlock), false);
        
        // Missing both authorizations disables both buttons with one message; missing only one
        // disables that button and shows the matching message.
        if (!hasAuthLock && !hasAuthUnlock) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.lock_msg_noauthboth);
            lockButton.setEnabled(false);
            lockButton.setImageResource(R.drawable.btn_lock_big_td_jp_h);
            unlockButton.setEnabled(false);
            unlockButton.setImageResource(R.drawable.btn_unlock_td_jp_h);
        } else if (!hasAuthLock) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.lock_msg_noauthlock);
            lockButton.setEnabled(false);
            lockButton.setImageResource(R.drawable.btn_lock_big_td_jp_h);
        } else if (!hasAuthUnlock) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.lock_msg_noauthunlock);
            unlockButton.setEnabled(false);
            unlockButton.setImageResource(R.drawable.btn_unlock_td_jp_h);
        }
        
        // Replaced on each call, so stopCountdown can only remove a tick posted to the latest
        // handler.
        uiHandler = new Handler();
        
        // Restore door message
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_name), MODE_PRIVATE);
        // A door message is kept for 180000 ms after the stored display time; 0 means no message
        // is stored.
        long dispDate = prefs.getLong(getString(R.string.prefs_doorDispDate), 0);
        if (dispDate != 0) {
            // For example, a stored time of 1000000 ms gives an end of 1180000 ms, and if the
            // clock reads 1090000 ms, 90 seconds remain.
            long displayUntilMs = dispDate + 180000L;
            if (displayUntilMs < new Date().getTime()) {
                secondaryStatusText.setText("");
            } else {
                remainingSeconds = (int) ((displayUntilMs - new Date().getTime()) / 1000);
                // Display message
                switch(preferences.getInt(this.getString(R.string.prefs_doorMode), 999)) {
                    case 0:
                        secondaryStatusText.setText(R.string.statusmsg_locksuccess);
                        break;
                    case 1:
                        secondaryStatusText.setText(R.string.statusmsg_unlocksuccess);
                        break;
                    default:
                        // Nothing happens
                        break;
                }
                secondaryStatusText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                // Count down
                tickRunnable = new CountdownRunnable(this);
                // The first tick runs one second after the message is shown.
                uiHandler.postDelayed(tickRunnable, 1000L);
            }
        } else {
            secondaryStatusText.setText("");
        }
        
        // A poll interval of 3600 or one that is not positive disables status polling; any other
        // value starts a type 6 RemoteStatusTask through RemoteHelper's countdown.
        int INTERVAL = RemoteHelper.getPollInterval(getApplicationContext());
        
        if (INTERVAL != 3600 && INTERVAL > 0) {
            // Start polling
            countdownHandler = new Handler();
            statusTask = new RemoteStatusTask(this, 6, 
                    true, null, signalLevels);
            countdownRunnable = RemoteHelper.startCountdown(INTERVAL, countdownHandler, this, statusTask);
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // When focus returns while the session is active, nothing is busy and the activity is
        // resumed, it forces the data-loaded path; refreshLockState then starts a type 4 load and
        // clears the session flag itself.
        AppUtils.logDebug();
        
        super.onWindowFocusChanged(hasFocus);
        
        if (hasFocus && app.getSessionActive() && !busy && getResumed()) {
            app.setDataLoaded(true);
            refreshLockState(false);
            app.setSessionActive(false);
        }
    }
    
    final synchronized void startCommand() {
        // Synchronized, and it returns early while the static worker thread is alive, so at most
        // one command request runs at a time.
        AppUtils.logDebug();
        
        // Ignore if there is active thread
        if (worker != null && worker.isAlive()) {
            return;
        }
        
        // Stop countdown
        stopCountdown();
        
        // Remove Countdown data in Prefference.
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference_name), MODE_PRIVATE).edit();
        // The stored door message is removed so an earlier success text is not restored while or
        // after this command runs.
        editor.remove(getString(R.string.prefs_doorDispDate));
        editor.remove(getString(R.string.prefs_doorMode));
        editor.commit();
        
        // Check passcode
        if (!passcodeNeeded && commandType == 1 && passcode == null) {
            // Unlock requires a passcode
            showAlertDialog(42);
        } else {
            // Prevent screen from dimming
            getParent().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            
            // Shows progress dialog 103 and sets busy before the thread starts, so a focus change
            // cannot trigger a refresh in between.
            app.setWifiChecked(true);
            showAlertDialog(103);
            busy = true;
            
            // Create command worker thread
            Thread worker = new Thread(this);
            worker.start();
            // The new thread is stored in the static field after it starts, so the alive check in
            // the next call sees it.
            TabLockActivity.worker = worker;
        }
    }
    
    final void stopCountdown() {
        // uiHandler is null until refreshLockState first reaches its display path, so the check
        // prevents a null dereference.
        if (uiHandler != null) {
            uiHandler.removeCallbacks(tickRunnable);
        }
        
        // Swaps visibility so the primary status line replaces the door message.
        secondaryStatusText.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected final Dialog createAlertDialog(int id) {
        // Builds the dialog for an id: most ids get a message with an OK listener, some get a view
        // from RemoteHelper.createWebDialog, and 103 and 104 return a ProgressDialog directly. An
        // unknown id yields null.
        AppUtils.logDebug();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = null;
        
        switch (id) {
            case 0:
                builder.setMessage(getText(R.string.dialogmsg_backkey));
                builder.setPositiveButton(getText(R.string.alertbtn_yes), new TabLockUnlockClickListener(this));
                builder.setNegativeButton(getText(R.string.alertbtn_no), new TabLockBackKeyNoClickListener(this));
                break;
            
            case 11:
                builder.setMessage(getText(R.string.dialogmsg_usernotfound_home));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new ReloadClickListener(this));
                break;

            case 12:
                builder.setMessage(getText(R.string.dialogmsg_authexpired));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new RetryClickListener(this));
                break;
                
            case 13:
                builder.setMessage(getText(R.string.dialogmsg_phoneid_err));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new RefreshClickListener(this));
                break;
            
            case 16:
                builder.setMessage(getText(R.string.dialogmsg_faq));
                builder.setPositiveButton(getText(R.string.alertbtn_yes), new FaqLoginClickListener(this));
                builder.setNegativeButton(getText(R.string.alertbtn_no), new DismissFlagClickListener(this));
                break;
                
            case 22:
                builder.setMessage(getText(R.string.dialogmsg_comneterr));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new TabLockCommErrorOkClickListener(this));
                break;
            
            case 23:
                builder.setMessage(getText(R.string.dialogmsg_serverbusy));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new NoOpClickListener(this));
                break;
            
            case 30:
                builder.setMessage(getText(R.string.dialogmsg_noauth_lock));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new IgnoreClickListener(this));
                break;
            case 31:
                builder.setMessage(getText(R.string.dialogmsg_noauth_unlock));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new TabLockNoOpClickListener(this));
                break;
                
            case 33:
                new StringBuilder("errorCode=").append(errorCode);
                AppUtils.logDebug();
                new StringBuilder("commandRsultCd=").append(commandResult);
                AppUtils.logDebug();
                builder.setMessage(getText(R.string.dialogmsg_getcommand_lockng));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new TabLockLockResultErrorOkClickListener(this));
                break;
            case 34:
                new StringBuilder("errorCode=").append(errorCode);
                AppUtils.logDebug();
                new StringBuilder("commandRsultCd=").append(commandResult);
                AppUtils.logDebug();
                builder.setMessage(getText(R.string.dialogmsg_getcommand_unlockng));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new TabLockUnlockResultErrorOkClickListener(this));
                break;
                
            case 42:
                builder.setMessage(getText(R.string.dialogmsg_pinng));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new TabLockPinErrorOkClickListener(this));
                break;
                
            case 47:
                new StringBuilder("commandRsultCd=").append(commandResult);
                AppUtils.logDebug();
                // The web dialog view supplies all of the content; no buttons are added here.
                view = RemoteHelper.createWebDialog(this, R.string.dialogmsg_othercommand_lockng, id);
                builder.setView(view);
                break;
            case 48:
                new StringBuilder("commandRsultCd=").append(commandResult);
                AppUtils.logDebug();
                view = RemoteHelper.createWebDialog(this, R.string.dialogmsg_othercommand_unlockng, id);
                builder.setView(view);
                break;
                
            case 52:
                new StringBuilder("commandRsultCd=").append(commandResult);
                AppUtils.logDebug();
                builder.setMessage(getText(R.string.dialogmsg_getcommand_lockng));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new TabLockLockResultSendErrorOkClickListener(this));
                break;
            case 53:
                new StringBuilder("commandRsultCd=").append(commandResult);
                AppUtils.logDebug();
                builder.setMessage(getText(R.string.dialogmsg_getcommand_unlockng));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new TabLockUnlockResultSendErrorOkClickListener(this));
                break;
                
            case 66:
                new StringBuilder("commandRsultCd=").append(commandResult);
                AppUtils.logDebug();
                view = RemoteHelper.createWebDialog(this, R.string.dialogmsg_cmddoorlockng_manual, id);
                builder.setView(view);
                break;
            case 68:
                new StringBuilder("commandRsultCd=").append(commandResult);
                AppUtils.logDebug();
                view = RemoteHelper.createWebDialog(this, R.string.dialogmsg_cmddoorunlockng_manual, id);
                builder.setView(view);
                break;
                
            case 73:
                new StringBuilder("commandRsultCd=").append(commandResult);
                AppUtils.logDebug();
                builder.setMessage(getText(R.string.dialogmsg_factrialcodeng_lock));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new TabLockLockVehicleStateErrorOkClickListener(this));
                break;
            case 74:
                new StringBuilder("commandRsultCd=").append(commandResult);
                AppUtils.logDebug();
                builder.setMessage(getText(R.string.dialogmsg_factrialcodeng_unlock));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new TabLockUnlockVehicleStateErrorOkClickListener(this));
                break;
                
            case 83:
            // Ids 83 and 84 share the same socket error view.
            case 84:
                new StringBuilder("commandRsultCd=").append(commandResult);
                AppUtils.logDebug();
                view = RemoteHelper.createWebDialog(this, R.string.dialogmsg_cmdsocketerror, id);
                builder.setView(view);
                break;
            
            case 99:
            	builder.setMessage(getText(R.string.dialogmsg_serverbusy));
            	builder.setPositiveButton(getText(R.string.alertbtn_ok), new TabLockServerBusyOkClickListener(this));
            	break;
            	
            case 103:
                // The lock or unlock message is chosen from commandType when the dialog is built,
                // so commandType must be set before dialog 103 is shown.
                dialogId = 103;
                progressDialog = new ProgressDialog(this);
                if (commandType == 0) {
                    progressDialog.setMessage(getText(R.string.progress_msg_lock));
                } else {
                    progressDialog.setMessage(getText(R.string.progress_msg_unlock));
                }
                progressDialog.setCancelable(false);
                progressDialog.setOnKeyListener(new SearchKeyBlocker(this));
                return progressDialog;
                
            case 104:
                dialogId = 104;
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getText(R.string.progress_msg));
                progressDialog.setCancelable(false);
                progressDialog.setOnKeyListener(new TabLockLoadingSearchKeyBlocker(this));
                return progressDialog;
                
        	case 127:
        		new StringBuilder("commandRsultCd=").append(commandResult);
        		AppUtils.logDebug();
        		view = RemoteHelper.createWebDialog(this, R.string.dialogmsg_ons82, id);
        		builder.setView(view);
        		break;
        	case 129:
        		new StringBuilder("commandRsultCd=").append(commandResult);
        		AppUtils.logDebug();
        		view = RemoteHelper.createWebDialog(this, R.string.dialogmsg_ons83, id);
        		builder.setView(view);
        		break;
                
            default:
                // Unknown ids return null instead of an empty dialog.
                return null;
        }
        // Applies only to dialogs built with the builder; the progress dialogs set their own
        // cancelable flag above.
        builder.setCancelable(false);
        
        return builder.create();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Runs on the worker thread started by startCommand; the result is stored before message 0
        // is sent, so the handler sees this run's value.
        AppUtils.logDebug();
        
        commandSucceeded = runCommand();
        workerHandler.sendEmptyMessage(0);
    }
    
    
    private boolean runCommand() {
        // Returns false when VehicleApi reports an error code, true when the request is accepted
        // or commandType is neither 0 nor 1, and true after logging when an exception is thrown.
        try {
            errorCode = null;
            // A new id is created for each attempt; onPause persists it and checkCommandResult
            // queries by it.
            trackingId = RemoteHelper.newRequestId();            
            switch (commandType) {
                case 0:
                    // Lock
                    
                    AppUtils.logDebug();
                    
                    // When logging is enabled, signal information is collected before the request
                    // and again after a failed one.
                    if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
                        RemoteHelper.collectSignalInfo(this, signalLevels);
                    }
                    errorCode = VehicleApi.lockDoor(getApplicationContext(), authInfo, trackingId);
                    if (errorCode != null) {
                        if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
                            RemoteHelper.collectSignalInfo(this, signalLevels);
                        }
                        return false;
                    }
                    break;
                case 1:
                    // Unlock
                    AppUtils.logDebug();
                    
                    if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
                        RemoteHelper.collectSignalInfo(this, signalLevels);
                    }

                    if (passcodeNeeded) {
                        // The flag is cleared before use, so only the first unlock after an ECU
                        // connection takes the derived path.
                        passcodeNeeded = false; 
                        // The passcode is the SHA-256 hex of authInfo and the app token; the token
                        // is then emptied so it cannot be used for a second derivation.
                        passcode = RemoteHelper.sha256Hex(authInfo, app.getToken());
                        app.setToken("");

                        // Unlock with the derived passcode
                        errorCode = VehicleApi.unlockDoorWithFlag(getApplicationContext(), passcode, authInfo, trackingId);
                    } else {
                    // Unlock normally
                    errorCode = VehicleApi.unlockDoor(getApplicationContext(), passcode, authInfo, trackingId);
                    }
                    
                    if (errorCode != null) {
                        if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
                            RemoteHelper.collectSignalInfo(this, signalLevels);
                        }
                        return false;
                    }
                    break;
                default:
                    return true;
            }
            
            return true;
            
        } catch (Exception e) {
            if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
                RemoteHelper.collectSignalInfo(this, signalLevels);
            }            
            // Exception error
            AppUtils.logError();
            return true;
        }
    }
    
    final boolean checkCommandResult() {
        // Queries the command result for trackingId and returns true for any value other than null
        // or "0"; an exception also gives false.
        AppUtils.logDebug();
        
        commandResult = null;
        
        try {
            if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
                RemoteHelper.collectSignalInfo(this, signalLevels);
            }            
            commandResult = VehicleApi.sendCommand(getApplicationContext(), authInfo, trackingId);
            if (commandResult == null || commandResult.equals("0")) {
                if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
                    RemoteHelper.collectSignalInfo(this, signalLevels);
                }                
                return false;
            } else {
                return true;
            }
            
        } catch (Exception e) {
            if (AppUtils.isSignalLogEnabled(getApplicationContext())) {
                RemoteHelper.collectSignalInfo(this, signalLevels);
            }                        
            AppUtils.logError();
            return false;
        }
    }
    
}
