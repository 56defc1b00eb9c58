/*
 * On each resume, checks usage access, then requests a SafetyNet attestation with a fresh 32-byte
 * nonce and posts a 2-second timeout task; processPayload turns an attestation payload into a
 * status code. Failures go to the server through startAttestation, which runs this activity's run
 * method on one background thread, and a failed report comes back to the UI as message 0 on
 * errorHandler. startRootCheck ends the flow by opening LoginActivity unless an su file is found.
 * createAlertDialog builds non-cancellable dialogs from numeric codes.
 */
package com.tallenia.mms.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.api.client.json.webtoken.JsonWebToken;
import com.tallenia.mms.R;
import com.tallenia.mms.net.DeviceInfo;
import com.tallenia.mms.net.VehicleApi;

import java.io.File;
import java.security.SecureRandom;

/**
 * Start screen: usage access, SafetyNet attestation, overlap and root checks, then LoginActivity.
 * It is also the Runnable that the worker thread runs for the report to the server.
 */
public class SplashActivity extends BaseActivity implements Runnable {
    /** Static, so only one report thread is live across instances. */
    static Thread worker;

    /**
     * Written by startAttestation before the worker starts and read by run on that worker thread.
     */
    int statusCode;
    String statusMessage;
    /**
     * Reset on every resume; once true, processBasicIntegrityResult does nothing.
     */
    boolean overlapHandled = false;
    DeviceInfo envInfo;
    /**
     * Carries both the timeout task and the staggered toasts; onPause removes only the timeout
     * task.
     */
    final Handler delayHandler = new Handler();
    final Runnable timeoutTask = new SplashTimeoutRunnable(this);
    /**
     * Created with the activity, so SplashErrorHandler handles run's failure message on that
     * thread's looper.
     */
    private final Handler errorHandler = new Handler(new SplashErrorHandler(this));
    private final SplashReceiver closeDialogsReceiver = new SplashReceiver(this);

    /**
     * Clearing the reference lets the next startAttestation start a new thread even while an old
     * one is still alive.
     */
    static void triggerNext() {
        worker = null;
    }

    /** Sends code and message to url_safetynetError on the worker, unless a report is running. */
    final synchronized void startAttestation(int code, String message) {
        // While a report is running, the new code and message are dropped rather than queued.
        if (worker == null || !worker.isAlive()) {
            statusCode = code;
            statusMessage = message;
            worker = new Thread(this);
            worker.start();
        }
    }

    /** 1: error; 2: nonce, 3: package mismatch; 4: basicIntegrity, 5: ctsProfileMatch false. */
    static int processPayload(JsonWebToken.Payload payload, byte[] nonce) {
        // Checks run in order and the first failure wins; for example, a matching nonce and
        // package with basicIntegrity true but ctsProfileMatch false gives 5.
        if (payload.containsKey("error")) {
            return 1;
        }
        // NO_WRAP keeps the encoding free of line breaks, so it can equal the payload's nonce
        // string exactly.
        if (!Base64.encodeToString(nonce, Base64.NO_WRAP).equals(payload.get("nonce"))) {
            return 2;
        }
        if (!"com.tallenia.mms".equals(payload.get("apkPackageName"))) {
            return 3;
        }
        // Boolean.TRUE.equals makes a missing or non-Boolean value count as a failure.
        if (!Boolean.TRUE.equals(payload.get("basicIntegrity"))) {
            return 4;
        }
        return Boolean.TRUE.equals(payload.get("ctsProfileMatch")) ? 0 : 5;
    }

    // Reports another app in the foreground (code 130) and warns with three long toasts.
    void processBasicIntegrityResult(String prefix) {
        String packageName = envInfo.getForegroundPackage();
        String label = envInfo.getForegroundLabel();
        // The platform's own packages and this app in front are not treated as an overlap.
        if (overlapHandled || packageName == null || packageName.equals(getPackageName())
                || packageName.startsWith("com.android.") || packageName.startsWith("com.google.")) {
            return;
        }
        startAttestation(130, prefix + packageName);
        String message = String.format(getString(R.string.dialogmsg_overlap_error),
                getString(R.string.app_name), label == null ? packageName : label);
        // Delays of 0, 3400 and 6800 ms pass the test; 10200 ends the loop, so three toasts are
        // posted.
        for (int delay = 0; delay < 10000; delay += 3400) {
            delayHandler.postDelayed(new SplashToastRunnable(this,
                    Toast.makeText(this, message, Toast.LENGTH_LONG)), delay);
        }
    }

    void startRootCheck() {
        for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/"}) {
            // The first directory holding an su file shows dialog 142, and login is not opened.
            if (new File(dir + "su").exists()) {
                showAlertDialog(142);
                return;
            }
        }
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing keeps the back key from returning to the splash screen.
        finish();
    }

    void handleBroadcast() {
        overlapHandled = true;
    }

    @Override
    protected final Dialog createAlertDialog(int id) {
        // Returns null for any code not listed, so no dialog is built.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case 22:
                builder.setMessage(getText(R.string.dialogmsg_comneterr));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new SplashExitClickListener(this));
                break;
            case 140:
                builder.setMessage(getText(R.string.dialogmsg_integrity_check));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new SplashIntegrityCheckExitClickListener(this));
                break;
            case 141:
                builder.setMessage(getText(R.string.dialogmsg_integrity_profile));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new SplashIntegrityProfileExitClickListener(this));
                break;
            case 142:
                builder.setMessage(getText(R.string.dialogmsg_rooted));
                builder.setPositiveButton(getText(R.string.alertbtn_ok), new SplashRootedExitClickListener(this));
                break;
            case 143:
                builder.setMessage(getText(R.string.dialogmsg_permission_needed));
                // Only code 143 has two buttons: open settings or close the app.
                builder.setPositiveButton(getText(R.string.alertbtn_setting),
                        new SplashUsageSettingsClickListener(this));
                builder.setNegativeButton(getText(R.string.alertbtn_appclose),
                        new SplashPermissionExitClickListener(this));
                break;
            default:
                return null;
        }
        // The back key cannot dismiss these dialogs, so one of the buttons must be used.
        builder.setCancelable(false);
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        envInfo = new DeviceInfo(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning here skips registering the receiver and posting the timeout, which is why
        // onPause tolerates a failed unregister.
        if (!envInfo.hasRequiredPermission()) {
            showAlertDialog(143);
            return;
        }
        overlapHandled = false;
        registerReceiver(closeDialogsReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        delayHandler.postDelayed(timeoutTask, 2000L);
        // A new nonce for each resume, handed to the success listener so the payload's nonce can
        // be compared with it.
        byte[] nonce = new byte[32];
        new SecureRandom().nextBytes(nonce);
        // Listeners are passed the activity, so Play Services detaches them when the activity
        // stops.
        SafetyNet.getClient(this).attest(nonce, getString(R.string.safetynet_api_key))
                .addOnSuccessListener(this, new SafetyNetSuccessListener(this, System.currentTimeMillis(), nonce))
                .addOnFailureListener(this, new SafetyNetFailureListener(this));
    }

    @Override
    protected void onPause() {
        delayHandler.removeCallbacks(timeoutTask);
        try {
            unregisterReceiver(closeDialogsReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered: onResume stopped at the usage access dialog.
        }
        super.onPause();
    }

    @Override
    public void run() {
        try {
            String uuid = getSharedPreferences(getString(R.string.preference_name), MODE_PRIVATE)
                    .getString(getString(R.string.prefs_uuid), "none");
            // Any non-null reply counts as success; a null reply or any exception falls through to
            // message 0.
            if (VehicleApi.reportSafetyNetError(getApplicationContext(), uuid, statusCode, statusMessage) != null) {
                return;
            }
        } catch (Exception e) {
        }
        errorHandler.sendEmptyMessage(0);
    }
}
