/*
 * Shows the settings screen by placing a SettingsFragment over the window content, and keeps a
 * periodic remote status poll running while the screen is in the foreground. onResume fetches the
 * application object, the stored signal levels and the poll interval, then starts a countdown
 * through RemoteHelper. onPause and an incoming or active call stop that poll, and a return to the
 * idle call state starts a new one. The lifecycle methods and the call-state listener share the
 * handler, callback and task fields. createAlertDialog builds each dialog by id, wiring its
 * buttons to listener classes that receive this activity.
 */
package com.tallenia.mms.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tallenia.mms.R;
import com.tallenia.mms.net.RemoteHelper;
import com.tallenia.mms.util.AppUtils;

public class TabSettingPreference extends BaseActivity
{
    /**
     * Holds the session, network and refresh flags that the lifecycle methods and logout read and
     * write.
     */
    AppBean app;
    private CarInfoLoadTask pageLoadTask = null;
    private Runnable refreshCallback = null;
    private Handler refreshHandler = null;
    private ProgressDialog progressDialog = null;
    /**
     * Starts true, and only the else branch of onPause resets it, so while it stays true each
     * pause marks the session active again.
     */
    private boolean ignoreNextPause = true;
    /**
     * The current poll task; stopping it means cancelling the task if it is running, or else
     * cancelling its pollTimer.
     */
    private RemoteStatusTask pollTask = null;
    TelephonyManager telephonyManager = null;
    /**
     * Four slots. logout fills them through collectSignalInfo, and the load and poll tasks receive
     * them; onResume may swap in the array stored on the application object.
     */
    int signalLevels[] = new int[4];

    // Called from the listener classes
    void logout(boolean exitOnFinish)
    {
        // Signal levels are saved only on devices where telephony is enabled, matching where onResume
        // loads them.
        if (AppUtils.isSignalLogEnabled(getApplicationContext()))
        {
            RemoteHelper.collectSignalInfo(this, signalLevels);
        }
        // The refresh-pending flag is set on the application object before the auth request
        // starts.
        app.setRefreshPending(true);
        RemoteHelper.startAuthRequest(this, exitOnFinish);
    }

    @Override
    protected final Dialog createAlertDialog(int id)
    {
        getApplicationContext();
        AppUtils.trace();
        Dialog dialog;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Id 0 asks yes or no about the back key; 11, 12, 13 and 23 each show one OK button with
        // its own listener; 104 is a progress dialog. None of them can be cancelled by the user.
        switch (id)
        {
        case 13:
            builder.setMessage(getText(R.string.dialogmsg_phoneid_err));
            builder.setPositiveButton(getText(R.string.alertbtn_ok), new SettingRetryClickListener(this));
            builder.setCancelable(false);
            dialog = builder.create();
            break;
        case 12:
            builder.setMessage(getText(R.string.dialogmsg_authexpired));
            builder.setPositiveButton(getText(R.string.alertbtn_ok), new SettingDismissClickListener(this));
            builder.setCancelable(false);
            dialog = builder.create();
            break;
        case 11:
            builder.setMessage(getText(R.string.dialogmsg_usernotfound_home));
            builder.setPositiveButton(getText(R.string.alertbtn_ok), new SettingCloseClickListener(this));
            builder.setCancelable(false);
            dialog = builder.create();
            break;
        case 0:
            builder.setMessage(getText(R.string.dialogmsg_backkey));
            builder.setPositiveButton(getText(R.string.alertbtn_yes), new SettingConfirmClickListener(this));
            builder.setNegativeButton(getText(R.string.alertbtn_no), new SettingCancelClickListener(this));
            builder.setCancelable(false);
            dialog = builder.create();
            break;
        case 23:
        	builder.setMessage(getText(R.string.dialogmsg_serverbusy));
        	builder.setPositiveButton(getText(R.string.alertbtn_ok), new SettingEmptyClickListener(this));
            builder.setCancelable(false);
            dialog = builder.create();
            break;
        case 104:
        	// The progress dialog is also kept in a field, and its key listener gets this activity
        	// so key presses can be handled while it shows.
        	progressDialog = new ProgressDialog(this);
        	progressDialog.setMessage(getText(R.string.progress_msg));
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new SettingSearchKeyBlockListener(this));
            dialog = progressDialog;
            break;
		// Any other id yields null.
		default:
			dialog = null;
			break;
        }

        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        getApplicationContext();
        AppUtils.trace();
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content lets the fragment fill the window, so no layout is set
        // here.
        SettingsFragment mPrefs = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, mPrefs).commit();
    }

    @Override
    public void onLowMemory()
    {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // Bytes become whole megabytes by two divisions by 1024; for example 314572800 bytes gives
        // 300, and the int cast drops any remainder.
        new StringBuilder("memoryInfo.availMem[MB] = ").append((int) (memoryInfo.availMem / 1024 / 1024));
        getApplicationContext();
        AppUtils.trace();

        new StringBuilder("memoryInfo.threshold[MB] = ").append((int) (memoryInfo.threshold / 1024 / 1024));
        getApplicationContext();
        AppUtils.trace();

        super.onLowMemory();
    }

    @Override
    protected void onPause()
    {
        getApplicationContext();
        AppUtils.trace();

        // While ignoreNextPause holds, the pause marks the session active, which lets the next
        // focus gain reload the page.
        if (ignoreNextPause)
        {
            app.setSessionActive(true);
        }
        else
        {
            ignoreNextPause = true;
        }

        // ネットワークが使用不可能に
        app.setNetworkReady(false);

        // The page load is interrupted and the field cleared, so a later focus gain builds a fresh
        // task.
        if (pageLoadTask != null)
        {
            pageLoadTask.cancel(true);
            pageLoadTask = null;
        }

        // 車両情報のステータスが6の定期更新を停止する
        if (refreshHandler != null)
        {
            // Removing the pending callback stops a countdown that has not fired yet.
            refreshHandler.removeCallbacks(refreshCallback);
        }
        // A running task is cancelled with interruption; otherwise its pollTimer is cancelled and
        // purged, which drops the timer's scheduled tasks.
        if (pollTask != null)
        {
            if (pollTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                pollTask.cancel(true);
            }
            else
            {
                if (pollTask.pollTimer != null)
                {
                    pollTask.pollTimer.cancel();
                    pollTask.pollTimer.purge();
                }
            }
        }
 
        // 電話状態の検出を中止する
        if (AppUtils.isSignalLogEnabled(getApplicationContext()))
        {
            // Both listeners are removed under the same check that onResume used to register them,
            // and telephonyManager is only assigned under that check.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        }

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        getApplicationContext();
        AppUtils.trace();
        super.onResume();

        // 電話状態の検出を開始する
        if (AppUtils.isSignalLogEnabled(getApplicationContext()))
        {
            // Registering for call state also triggers an immediate report of the current state,
            // which can start the poll from the listener.
            telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

        // app is assigned only here, so logout, the dialogs, onPause and
        // onWindowFocusChanged rely on onResume having run first.
        app = (AppBean) getApplication();
        // keyの値を取り出す
        if (AppUtils.isSignalLogEnabled(getApplicationContext()))
        {
            // Replaces the default array. Later RemoteStatusTask and CarInfoLoadTask instances are
            // built with the stored signal levels.
            signalLevels = app.getSignalLevels();
        }
        
        // 定期更新を開始する
        int value = RemoteHelper.getPollInterval(getApplicationContext());
        // Only a positive interval other than 3600 starts a countdown; zero or a negative value
        // also leaves polling off.
        if (value == 3600) // 手動更新のとき
        {
            // do nothing.
        }
        else
        {
            if (value > 0)
            {
                // A new handler and task are created on each resume, because onPause has cancelled
                // the previous ones. One that the call-state listener started on registration is
                // stopped, so that only one runs.
                if (refreshHandler != null)
                {
                    refreshHandler.removeCallbacks(refreshCallback);
                }
                refreshHandler = new Handler();
                pollTask = new RemoteStatusTask(this, 6, true, null, signalLevels);
                // The returned callback is kept so that onPause and the call listener can remove
                // it from this handler.
                refreshCallback = RemoteHelper.startCountdown(value, refreshHandler, this, pollTask);
            }
        }
        
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        getApplicationContext();
        AppUtils.trace();
        super.onWindowFocusChanged(hasFocus);

        // A reload needs all three: focus gained, the session flag set by onPause, and the
        // activity resumed.
        if (hasFocus && app.getSessionActive() && getResumed())
        {
            getApplicationContext();
            AppUtils.trace();
        	pageLoadTask = new CarInfoLoadTask(this, 3, null, false, signalLevels);
            pageLoadTask.execute();
            // Clearing the flag stops later focus changes from reloading again until a pause sets
            // it once more.
            app.setSessionActive(false);
        }
    }

    /**
     * Each preference listener is built when the activity is constructed and holds a reference to
     * it.
     */
    Preference.OnPreferenceClickListener autoLoginOffClickListener = new SettingToggleClickListener(this);

    Preference.OnPreferenceChangeListener defoggerChangeListener = new DefoggerChangeListener(this);

    Preference.OnPreferenceChangeListener idleTimeoutChangeListener = new IdleTimeoutChangeListener(this);

    Preference.OnPreferenceChangeListener distanceUnitChangeListener = new DistanceUnitChangeListener(this);

    Preference.OnPreferenceClickListener logoutClickListener = new SettingResetClickListener(this);
    Preference.OnPreferenceClickListener manualClickListener = new ManualLinkClickListener(this);
    Preference.OnPreferenceClickListener faqClickListener = new FaqLinkClickListener(this);
    Preference.OnPreferenceClickListener eulaClickListener = new EulaLinkClickListener(this);
    Preference.OnPreferenceClickListener companionAppClickListener = new MyMazdaLaunchClickListener(this);
    Preference.OnPreferenceClickListener portalClickListener = new PortalLinkClickListener(this);

    /* signal strength listener */
    private PhoneStateListener signalListener = new SettingSignalStrengthListener(this);

    /* 通話状態を検出するリスナ */
    private PhoneStateListener phoneStateListener = new PhoneStateListener()
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            AppUtils.trace();
            // OFFHOOK and RINGING share the branch that stops polling, so a call in progress
            // pauses the status updates.
            switch (state)
            {
            // 通話中
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                AppUtils.trace();
                // 定期更新を停止する
                if (refreshHandler != null)
                {
                    refreshHandler.removeCallbacks(refreshCallback);
                }
                // The same stop rule as onPause: cancel a running task, else stop its timer.
                if (pollTask != null)
                {
                    if (pollTask.getStatus() == AsyncTask.Status.RUNNING)
                    {
                        pollTask.cancel(true);
                    }
                    else
                    {
                        if (pollTask.pollTimer != null)
                        {
                            pollTask.pollTimer.cancel();
                            pollTask.pollTimer.purge();
                        }
                    }
                }
                break;
            // 通話状態でない場合
            case TelephonyManager.CALL_STATE_IDLE:
                AppUtils.trace();
                {
                    // 定期更新を開始する
                    final int value = RemoteHelper.getPollInterval(getApplicationContext());

                    if (value == 3600) // 手動更新のとき
                    {
                        // do nothing.
                    }
                    else
                    {
                        if (value > 0)
                        {
                            // The state is also reported on registration, when onResume may have
                            // started a countdown: that one is stopped so that only one runs.
                            if (refreshHandler != null)
                            {
                                refreshHandler.removeCallbacks(refreshCallback);
                            }
                            refreshHandler = new Handler();
                            // The outer instance is named explicitly because this code runs inside
                            // the anonymous listener.
                            pollTask = new RemoteStatusTask(TabSettingPreference.this, 6, true, null, signalLevels);
                            refreshCallback = RemoteHelper.startCountdown(value, refreshHandler, TabSettingPreference.this, pollTask);
                        }
                    }
                }
                break;
            // Other call states leave polling as it is.
            default:
            }
        }
    };

}
