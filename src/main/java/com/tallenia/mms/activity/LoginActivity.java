/*
 * Login screen: it collects an account id and password, runs the network sequence on a background
 * thread and reports the end of the run to a Handler on the thread that built the activity. The
 * activity is itself the Runnable, and loginStage chooses the path in run: stage 2 sends an
 * overlap report, while any other value logs in, fetches ECU info and stores the results in
 * preferences. onResume loads preferences, clears cached vehicle values, restores a saved id, may
 * show the EULA dialog and registers listeners that onPause removes. Static helpers let the
 * package's listener classes change its fields.
 */
package com.tallenia.mms.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tallenia.mms.R;
import com.tallenia.mms.net.RemoteHelper;
import com.tallenia.mms.net.VehicleApi;
import com.tallenia.mms.util.SettingsStore;

public class LoginActivity extends BaseActivity implements Runnable {
    /**
     * Static, so it is shared by every instance. A new login or report thread is started only when
     * this is null or no longer alive.
     */
    static Thread worker;

    private ImageButton loginButton;
    Button loginActionButton;
    /**
     * Reset by prepareUuidAndLogin and set true only at the end of a login run that passed every
     * step.
     */
    boolean loginSucceeded = false;
    AlertDialog eulaDialog = null;
    /**
     * Set true only when the login path in run throws.
     */
    boolean loginError = false;
    int errorCode;
    /**
     * Index into the login_action_list array. It preselects the choice in dialog 200 and labels
     * loginActionButton in onResume, so it must stay below that array's length. onCreate resets it
     * to 0.
     */
    int selectedAction = 0;
    ProgressDialog progressDialog = null;
    AppBean app;
    SharedPreferences eulaPrefs;
    SharedPreferences prefs;
    TelephonyManager telephony = null;
    WifiManager wifi = null;
    WifiInfo wifiInfo = null;
    String appVersion;
    /**
     * Holds the decoded id. Preferences keep it encoded under prefs_uuid.
     */
    String uuid;
    /**
     * Set by startLogin and cleared by onPause and onResume. run checks it between steps, so
     * leaving the screen stops a running login at its next check.
     */
    boolean loginRunning;
    /**
     * run stops and notifies the handler as soon as VehicleApi.login or ecuInfo returns a non-null
     * value.
     */
    String loginResult;
    /**
     * A private four-entry array until onResume replaces it with AppBean's array while signal
     * logging is enabled.
     */
    int[] signalLevels = new int[4];
    EditText idField;
    EditText passField;
    CheckBox saveIdCheck;
    TextView loginMessage;
    ImageButton clearIdButton;
    ImageButton clearPassButton;
    com.tallenia.mms.net.DeviceInfo envInfo = null;
    /**
     * Built without a Looper, so it posts to the thread that constructs the activity; onStart
     * posts the overlap check here and onStop removes it.
     */
    private final Handler overlapCheckHandler = new Handler();

    /**
     * Lets onStart skip the permission and overlap checks on the first start, which follows
     * onCreate.
     */
    private boolean firstStart = true;
    /**
     * Reset to false on each onResume; once set, checkOverlap reports and warns no more until the
     * next resume.
     */
    boolean overlapHandled = false;
    /**
     * Prefix plus package name, set by checkOverlap just before the stage 2 thread starts and sent
     * by run.
     */
    String overlapMessage = null;

    /**
     * Every exit of the login path in run sends empty message 0 here. Stage 2 sends it only when
     * the report returns null or throws.
     */
    private Handler loginHandler = new Handler(new LoginResultHandler(this));
    TextView.OnEditorActionListener editorActionListener = new EnterKeyListener(this);
    View.OnClickListener loginClickListener = new LoginButtonListener(this);
    View.OnClickListener forgotClickListener = new LoginForgotClickListener(this);
    View.OnClickListener loginActionClickListener = new LoginActionButtonListener(this);
    View.OnClickListener clearIdClickListener = new ClearUserIdListener(this);
    View.OnClickListener clearPassClickListener = new ClearPasswordListener(this);
    private PhoneStateListener phoneListener = new SignalStrengthListener(this);
    private final BroadcastReceiver closeDialogsReceiver = new NetworkChangeReceiver(this);
    private final Runnable overlapCheckRunnable = new ResponseTimeLogger(this);

    /**
     * Returns true every time, so callers can use it inside an expression.
     */
    static boolean markOverlapHandled(LoginActivity activity) {
        activity.overlapHandled = true;
        return true;
    }

    // Reports another app in the foreground and warns the user with repeated toasts.
    static boolean checkOverlap(LoginActivity activity, String prefix) {
        // Relies on envInfo, which onCreate creates.
        String packageName = activity.envInfo.getForegroundPackage();
        String label = activity.envInfo.getForegroundLabel();
        // Nothing is reported once already handled, when no foreground package is known, when it
        // is this app or when it starts with com.android.; packages starting with com.google. also
        // return false.
        if (!activity.overlapHandled && packageName != null
                && !packageName.equals(activity.getPackageName())
                && !packageName.startsWith("com.android.")) {
            if (packageName.startsWith("com.google.")) {
                return false;
            }
            if (label == null) {
                label = packageName;
            }
            // For example, a foreground package com.example.viewer with prefix P: gives the report
            // P:com.example.viewer.
            String report = prefix + packageName;
            // Stage and error code are set before the thread starts so run reads them; if a thread
            // is alive, no report is sent but the warnings below are still shown.
            if (worker == null || !worker.isAlive()) {
                activity.loginStage = 2;
                activity.errorCode = 130;
                activity.overlapMessage = report;
                Thread thread = new Thread(activity);
                thread.start();
                worker = thread;
            }
            String message = String.format(activity.getString(R.string.dialogmsg_overlap_error),
                    activity.getString(R.string.app_name), label);
            // Handler() binds to the calling thread's Looper, so checkOverlap must be called on a
            // Looper thread.
            Handler handler = new Handler();
            // Delays of 0, 3400 and 6800 ms pass the check and 10200 ends the loop, so three long
            // toasts are scheduled through ToastShower.
            for (int delay = 0; delay < 10000; delay += 3400) {
                Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                handler.postDelayed(new ToastShower(activity, toast), delay);
            }
            // Returns true whether or not a report thread was started.
            return true;
        }
        return false;
    }

    /**
     * Resets the static worker so the next request may start a thread; returns null so callers can
     * use it in an assignment.
     */
    static Thread clearWorker() {
        worker = null;
        return null;
    }

    /**
     * Returns null so it can serve as the value of an assignment.
     */
    static AlertDialog clearEulaDialog(LoginActivity activity) {
        activity.eulaDialog = null;
        return null;
    }

    /**
     * Synchronized on the activity. prefs must already be loaded, which onResume does.
     */
    final synchronized void startLogin() {
        getApplicationContext();
        com.tallenia.mms.util.AppUtils.logTrace();
        String dupFlag = prefs.getString(getString(R.string.prefs_phidup), "0");
        // With prefs_phidup at "1" and either field empty, the flag is dropped and no login
        // starts. Called through prepareUuidAndLogin, the flag has already been removed, so this
        // branch is skipped.
        if (dupFlag.equals("1")
                && (idField.getText().length() == 0 || passField.getText().length() == 0)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(getString(R.string.prefs_phidup));
            editor.commit();
            return;
        }

        // A request made while a thread is alive is dropped without any message.
        if (worker != null && worker.isAlive()) {
            return;
        }

        // Must be set before the thread starts so run takes the login path and not the stage 2
        // report.
        loginStage = 1;

        // Keeps the screen on while the login runs; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Shows the progress dialog before the thread starts; if the activity is not resumed,
        // BaseActivity posts the request instead.
        showAlertDialog(100);

        loginRunning = true;
        Thread t = new Thread(this);


        t.start();
        // Assigned after start, so later calls see a live thread and return early.
        worker = t;
    }

    int loginStage;

    /**
     * Ticks the save-id box whenever an encoded id is stored, even if it then fails to decode. A
     * decoded id fills the id field and moves focus to the password field; otherwise the field is
     * emptied and focus stays on the id.
     */
    final void restoreSavedId() {
        String rawIdVal = prefs.getString(getString(R.string.prefs_memorizeid),
                null);
        Boolean saveId = (rawIdVal != null);
        saveIdCheck.setChecked(saveId);

        EditText focusTo = idField;
        if (rawIdVal != null) {
            // Decoded with key "US"; a null result clears the field.
            String acntId = com.tallenia.mms.util.AppUtils.decode(rawIdVal,
					getApplicationContext(), "US");

            if (acntId != null) {
                idField.setText(acntId);
                focusTo = passField;
            } else {
                idField.setText("");
            }
        } else {
            idField.setText("");
        }
        focusTo.requestFocus();
    }

    /**
     * On first use it creates an id with RemoteHelper.newRequestId and stores it encoded with key
     * "PH"; later it decodes the stored value. A failed decode shows dialog 23 and returns without
     * starting a login or changing preferences.
     */
    static void prepareUuidAndLogin(LoginActivity activity) {
        activity.getApplicationContext();
        com.tallenia.mms.util.AppUtils.logTrace();
        activity.loginSucceeded = false;
        activity.uuid = activity.prefs.getString(activity.getString(R.string.prefs_uuid), null);
        SharedPreferences.Editor editor = activity.prefs.edit();
        if (activity.uuid == null) {
            activity.uuid = RemoteHelper.newRequestId();
            editor.putString(activity.getString(R.string.prefs_uuid),
                    com.tallenia.mms.util.AppUtils.encode(activity.uuid, activity.getApplicationContext(), "PH"));
        } else {
            activity.uuid = com.tallenia.mms.util.AppUtils.decode(activity.uuid, activity.getApplicationContext(), "PH");
            if (activity.uuid == null) {
                activity.showAlertDialog(23);
                return;
            }
        }
        // Cleared and committed before startLogin reads the same key, so its empty-field early
        // exit does not fire on this path.
        editor.remove(activity.getString(R.string.prefs_phidup));
        editor.commit();
        activity.startLogin();
    }

    static ProgressDialog clearProgressDialog(LoginActivity activity) {
        activity.progressDialog = null;
        return null;
    }

    static boolean clearLoginRunning(LoginActivity activity) {
        activity.loginRunning = false;
        return false;
    }

    static boolean clearLoginError(LoginActivity activity) {
        activity.loginError = false;
        return false;
    }

    /**
     * Ids 100 and 200 return their own dialogs and keep their own cancel setting. The message ids
     * 9, 41, 1, 22, 23, 143 and 138 share the builder and become non-cancelable. Any other id
     * returns null, which showAlertDialog treats as invalid.
     */
    @Override
    protected final Dialog createAlertDialog(int id) {
        getApplicationContext();
        com.tallenia.mms.util.AppUtils.logTrace();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case 100:
                // Assigned here, so validating id 100 in showAlertDialog sets the field that
                // onPause checks before dismissing dialog 100.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getText(R.string.progress_msg_login));
                progressDialog.setCancelable(false);
                progressDialog.setOnKeyListener(new SearchKeyListener(this));
                return progressDialog;
            case 200:
                final String[] actionsList =
                        getResources().getStringArray(R.array.login_action_list);
                builder.setTitle(getString(R.string.login_action_dlg_title));
                // Opens with the current selectedAction checked.
                builder.setSingleChoiceItems(actionsList, selectedAction,
                        new LoginOptionClickListener(this, actionsList))
                        .setNegativeButton(getString(R.string.login_action_cancel),
                                new LoginNoOpClickListener(this))
                        .setCancelable(true);
                return builder.create();
            case 9:
                builder.setMessage(
                        getText(R.string.dialogmsg_uuid));
                builder.setPositiveButton(getText(R.string.alertbtn_yes),
                        new PhidupConfirmClickListener(this));
                builder.setNegativeButton(getText(R.string.alertbtn_no),
                        new LoginUuidNoClickListener(this));
                break;
            case 41:
                builder.setMessage(
                        getText(R.string.dialogmsg_accountlock));
                builder.setPositiveButton(getText(R.string.alertbtn_ok),
                        new BlankDialogClickListener(this));
                break;
            case 1:
                builder.setMessage(
                        getText(R.string.dialogmsg_faq));
                builder.setPositiveButton(getText(R.string.alertbtn_yes),
                        new FaqClickListener(this));
                builder.setNegativeButton(getText(R.string.alertbtn_no),
                        new CancelDialogClickListener(this));
                break;
            case 22:
                builder.setMessage(
                        getText(R.string.dialogmsg_comneterr));
                builder.setPositiveButton(getText(R.string.alertbtn_ok),
                        new EmptyDialogButtonListener(this));
                break;
            case 23:
                builder.setMessage(
                        getText(R.string.dialogmsg_serverbusy));
                builder.setPositiveButton(getText(R.string.alertbtn_ok),
                        new EmptyDialogClickListener(this));
                break;
            case 143:
                builder.setMessage(getText(R.string.dialogmsg_permission_needed));
                builder.setPositiveButton(getText(R.string.alertbtn_setting),
                        new UsageSettingsClickListener(this));
                builder.setNegativeButton(
                        getText(R.string.alertbtn_appclose),
                        new FinishClickListener(this));
                break;
            case 138:
                builder.setMessage(
                        getText(R.string.dialogmsg_ons86));
                builder.setPositiveButton(getText(R.string.alertbtn_yes),
                        new LoginClickListener(this));
                builder.setNegativeButton(getText(R.string.alertbtn_no),
                        new NoOpDialogListener(this));
                break;
            default:
                return null;
        }
        builder.setCancelable(false);
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getApplicationContext();
        com.tallenia.mms.util.AppUtils.logTrace();

        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        setContentView(R.layout.login_activity);

        idField = (EditText) findViewById(R.id.editText_id);
        passField = (EditText) findViewById(R.id.editText_pass);
        loginMessage = (TextView) findViewById(R.id.textViewLoginMsg);
        saveIdCheck = (CheckBox) findViewById(R.id.checkBoxMemoId);
        loginButton = (ImageButton) findViewById(R.id.buttonLogin);
        loginActionButton = (Button) findViewById(R.id.buttonLoginAction);
        clearIdButton = (ImageButton) findViewById(R.id.imageButtonClear1);
        clearPassButton = (ImageButton) findViewById(R.id.imageButtonClear2);

        clearIdButton.setVisibility(View.INVISIBLE);
        clearPassButton.setVisibility(View.INVISIBLE);
        idField.requestFocus();
        

        Button forgotBtn = (Button) findViewById(R.id.buttonForgot);
        forgotBtn.setOnClickListener(this.forgotClickListener);
        passField.setOnEditorActionListener(this.editorActionListener);
        clearIdButton.setOnClickListener(this.clearIdClickListener);
        clearPassButton.setOnClickListener(this.clearPassClickListener);
        idField.addTextChangedListener(new LoginFieldWatcher(this));
        passField.addTextChangedListener(new LoginFieldWatcher(this));

        loginButton.setOnClickListener(this.loginClickListener);
        loginActionButton.setOnClickListener(this.loginActionClickListener);

        app = (AppBean) getApplication();
        selectedAction = 0;
        app.setResultCode(0);
        app.setToken("");


        envInfo = new com.tallenia.mms.net.DeviceInfo(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        getApplicationContext();
        com.tallenia.mms.util.AppUtils.logTrace();

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        new StringBuilder("memoryInfo.availMem[MB] = ").append((int) (memoryInfo.availMem / 1024L / 1024L));
        getApplicationContext();
        com.tallenia.mms.util.AppUtils.logTrace();
        new StringBuilder("memoryInfo.threshold[MB] = ").append((int) (memoryInfo.threshold / 1024L / 1024L));
        getApplicationContext();
        com.tallenia.mms.util.AppUtils.logTrace();

        super.onLowMemory();

    }

    @Override
    protected void onPause() {
        getApplicationContext();
        com.tallenia.mms.util.AppUtils.logTrace();

        InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(passField.getWindowToken(), 0);
        if (eulaDialog != null) {
            eulaDialog.cancel();
            eulaDialog = null;
        }
        if (progressDialog != null) {
            dismissAlertDialog(100);
            progressDialog = null;
        }
        loginRunning = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        passField.setText("");

        passField.clearFocus();
        idField.requestFocus();
        // Pairs with the registration in onResume; the two must stay balanced.
        unregisterReceiver(closeDialogsReceiver);

        // Uses the same condition under which onResume obtained telephony and started listening.
        if (com.tallenia.mms.util.AppUtils.isSignalLogEnabled(getApplicationContext())) {
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        getApplicationContext();
        com.tallenia.mms.util.AppUtils.logTrace();

        super.onResume();

        if (com.tallenia.mms.util.AppUtils.isSignalLogEnabled(getApplicationContext())) {
            telephony =
                    (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            wifi = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            wifiInfo = wifi.getConnectionInfo();
        }

        app = (AppBean) getApplication();
        // Clears updateNeeded on AppBean each time the screen resumes.
        app.setUpdateNeeded(false);
        if (com.tallenia.mms.util.AppUtils.isSignalLogEnabled(getApplicationContext())) {
        	// signalLevels then refers to the same array held by AppBean.
        	signalLevels = app.getSignalLevels();
        }

        // Re-arms the overlap check for this foreground period.
        overlapHandled = false;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeDialogsReceiver, filter);

        eulaPrefs = getSharedPreferences(getString(R.string.preference_eula_name),
                MODE_PRIVATE);
        PackageManager pm = getPackageManager();
        try {
            // Falls back to "0.0" when the package info cannot be read.
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            getApplicationContext();
            com.tallenia.mms.util.AppUtils.logError();

            appVersion = "0.0";
        }
        // The last recorded EULA version is stored under a key named like the preference file. The
        // dialog appears when it differs from the current version, for example stored "1.2"
        // against current "1.3", or nothing stored.
        String eulaShownVer = eulaPrefs.getString(
                getString(R.string.preference_eula_name), null);
        // The null check stops a second EULA dialog from being stacked on one already open.
        if (!appVersion.equals(eulaShownVer) && eulaDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View textEntryView = factory.inflate(R.layout.eula_dialog,
                    (ViewGroup) findViewById(R.id.layoutRoot));
            builder.setView(textEntryView);
            builder.setPositiveButton(getText(R.string.alertbtn_eula),
                    new EulaShowListener(this));
            builder.setNegativeButton(getText(R.string.alertbtn_accept),
                    new EulaAcceptListener(this));
            builder.setCancelable(false);
            eulaDialog = builder.create();
            eulaDialog.show();
        }


        // Loaded here rather than in onCreate, so restoreSavedId below, startLogin and run all
        // depend on onResume having run.
        prefs = getSharedPreferences(getString(R.string.preference_name),
                MODE_PRIVATE);

        RemoteHelper.resetStatusKeys(getApplicationContext());
        loginRunning = false;
        loginResult = null;

        // Must follow the prefs load above, since it reads the saved id from it.
        restoreSavedId();

        final String[] actions = getResources().getStringArray(R.array.login_action_list);
        String action = actions[selectedAction];
        String loginActionBtnTxt
                = getResources().getString(R.string.login_action, action);
        loginActionButton.setText(loginActionBtnTxt);
        
        // Removes cached function and auth flags, nickname, auth info, fetch dates and door and
        // panic state, so no value from an earlier session remains; a later login run writes auth
        // info and nickname again. commit writes them synchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(getString(R.string.prefs_hasFuncStart));
        editor.remove(getString(R.string.prefs_hasFuncStop));
        editor.remove(getString(R.string.prefs_hasFuncLock));
        editor.remove(getString(R.string.prefs_hasFuncUnlock));
        editor.remove(getString(R.string.prefs_hasAuthStart));
        editor.remove(getString(R.string.prefs_hasAuthCarLoc));
        editor.remove(getString(R.string.prefs_hasAuthLock));
        editor.remove(getString(R.string.prefs_hasAuthUnlock));
        editor.remove(getString(R.string.prefs_nickname));

        editor.remove(getString(R.string.prefs_authinfo));
        editor.remove(getString(R.string.prefs_ecuInfoGetDate));
        editor.remove(getString(R.string.prefs_centerInfoGetDate));
        editor.remove(getString(R.string.prefs_carInfoGet));
        editor.remove(getString(R.string.prefs_doorDispDate));
        editor.remove(getString(R.string.prefs_panicDispDate));
        editor.remove(getString(R.string.prefs_doorMode));
        editor.remove(getString(R.string.prefs_panicAlarmState));
        editor.commit();
        


    }

    @Override
    protected void onStart() {
        super.onStart();
        if (firstStart) {
            firstStart = false;
            return;
        }
        if (!envInfo.hasRequiredPermission()) {
            showAlertDialog(143);
            return;
        }
        overlapCheckHandler.postDelayed(overlapCheckRunnable, 2000L);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes a check still pending so it does not run while the screen is stopped.
        overlapCheckHandler.removeCallbacks(overlapCheckRunnable);
    }

	@Override
	public void run() {
		getApplicationContext();
		com.tallenia.mms.util.AppUtils.logTrace();

		if (loginStage == 2) {
			try {
				// Reads the stored, still-encoded uuid from preferences, with "none" when absent,
				// rather than the decoded uuid field.
				String uuid = prefs.getString(
						getString(R.string.prefs_uuid),
						"none");
				// A non-null result ends run at once with no handler message.
				String reportResult = VehicleApi.reportSafetyNetError(getApplicationContext(), uuid, errorCode, overlapMessage);
				if (reportResult != null) {
					getApplicationContext();
					com.tallenia.mms.util.AppUtils.logTrace();
					return;
				}
			} catch (Exception e) {
				getApplicationContext();
				com.tallenia.mms.util.AppUtils.logError();
			}
		} else {
			String login_id = idField.getText().toString();
			String pass = passField.getText().toString();

			// Empty id, password or uuid ends the run before any network call. uuid is set by
			// prepareUuidAndLogin, so that method must run first.
			if (login_id.length() == 0 || pass.length() == 0 || uuid.length() == 0) {
				loginHandler.sendEmptyMessage(0);
				return;
			}

			try
			{

				if (!loginRunning) {
					loginHandler.sendEmptyMessage(0);
					return;
				}
				// With signal logging on, levels are sampled before each request and again after
				// it.
				if (com.tallenia.mms.util.AppUtils.isSignalLogEnabled(getApplicationContext())) {
					RemoteHelper.collectSignalInfo(this, signalLevels);
				}
				loginResult = com.tallenia.mms.net.VehicleApi.login(getApplicationContext(), login_id, pass, uuid);
				if (loginResult != null) {
					if (com.tallenia.mms.util.AppUtils.isSignalLogEnabled(getApplicationContext())) {
						RemoteHelper.collectSignalInfo(
                                this, signalLevels);
					}
					loginHandler.sendEmptyMessage(0);
					return;
				}
				// The auth info is taken from SettingsStore after load, saved under prefs_authinfo
				// and then passed to the ECU info request.
				SharedPreferences.Editor editor = prefs.edit();
				SettingsStore settings = com.tallenia.mms.util.SettingsStore.getInstance();
				settings.load(getApplicationContext());
				String authInfo = settings.get(getString(R.string.key_authInfo));
				editor.putString(getString(R.string.prefs_authinfo), authInfo);
				editor.commit();
				if (!loginRunning) {
					loginHandler.sendEmptyMessage(0);
					return;
				}

				if (!loginRunning) {
					loginHandler.sendEmptyMessage(0);
					return;
				}
				if (com.tallenia.mms.util.AppUtils.isSignalLogEnabled(getApplicationContext())) {
					RemoteHelper.collectSignalInfo(this, signalLevels);
				}
				loginResult = com.tallenia.mms.net.VehicleApi.ecuInfo(getApplicationContext(), authInfo);

				if (loginResult != null) {
					if (com.tallenia.mms.util.AppUtils.isSignalLogEnabled(getApplicationContext())) {
						RemoteHelper.collectSignalInfo(this, signalLevels);
					}
					loginHandler.sendEmptyMessage(0);
					return;
				}

				if (com.tallenia.mms.util.AppUtils.isSignalLogEnabled(getApplicationContext())) {
					RemoteHelper.collectSignalInfo(this, signalLevels);
				}

				// Saves the ECU nickname read from the same SettingsStore instance.
				SharedPreferences.Editor nickEditor = prefs.edit();
				nickEditor.putString(getString(R.string.prefs_nickname),
						settings.get(getString(R.string.key_resEcuNickName)));
				nickEditor.commit();

				// A false result from saving the function flags ends the run.
				if (!RemoteHelper.saveFunctionFlags(getApplicationContext())) {
					loginHandler.sendEmptyMessage(0);
					return;
				}
			} catch (Exception e) {
				if (com.tallenia.mms.util.AppUtils.isSignalLogEnabled(getApplicationContext())) {
					RemoteHelper.collectSignalInfo(this, signalLevels);
				}
				getApplicationContext();
				com.tallenia.mms.util.AppUtils.logError();


				// Marks the failure so the handler can tell an exception from a non-null result.
				loginError = true;
				loginHandler.sendEmptyMessage(0);
				return;
			}
			// Reached only after every step succeeded; the password becomes AppBean's token and
			// the run is marked successful.
			app.setToken(pass);
			loginSucceeded = true;
		}
		loginHandler.sendEmptyMessage(0);
	}
}
