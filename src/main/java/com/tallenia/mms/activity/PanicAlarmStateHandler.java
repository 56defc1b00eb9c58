/*
 * Handles the message that follows a panic command. For what 18 it reads the panic alarm state
 * from SettingsStore. When that state is "1" or "2", it saves the state with the current time into
 * private preferences, and any other state opens dialog 114. Other what values mark the app's data
 * as not loaded. Every path ends with refreshState(false).
 */
package com.tallenia.mms.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;
import com.tallenia.mms.util.SettingsStore;

import java.util.Date;

// store the alarm state after a panic command
final class PanicAlarmStateHandler implements Handler.Callback {

    final TabPanicActivity activity;

    PanicAlarmStateHandler(TabPanicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        String currentState;
        activity.getApplicationContext();
        AppUtils.trace();
        if (msg.what == 18) {
            SharedPreferences preferences = activity.getSharedPreferences(
                    activity.getString(R.string.preference_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            long timestamp = new Date().getTime();
            try {
                SettingsStore settingsStore = SettingsStore.getInstance();
                // The shared SettingsStore instance is initialised with the application context on
                // each message, just before the state is read.
                settingsStore.init(activity.getApplicationContext());
                currentState = settingsStore.getValue(activity.getString(R.string.key_panicAlarmState));
                // If getValue returns null, equals throws here and the catch only logs, so nothing
                // is stored and no dialog is shown.
                if (currentState.equals("2")
                        || currentState.equals("1")) {
                    editor.putLong(activity.getString(R.string.prefs_panicDispDate), timestamp);
                    editor
                            .putString(activity.getString(R.string.prefs_panicAlarmState),
                                    currentState);
                    // The date and the state are committed in one edit, so they are written
                    // together.
                    editor.commit();
                } else {
                    // unknown alarm state
                    activity.showAlertDialog(114);
                }

            } catch (Exception e) {
                activity.getApplicationContext();
                AppUtils.logError();
            }

        } else {
            activity.app.setDataLoaded(false);
        }

        // Runs after either branch, including after an exception caught above.
        activity.refreshState(false);

        return true;
    }
}
