/*
 * Handles the message that ends a lock or passcode command on the lock screen. It clears the
 * static worker and then branches on commandSucceeded. A failure refreshes the lock state, closes
 * any progress dialog, resets the busy flag, countdown and pending command, and maps errorCode to
 * an alert. A success schedules polling instead. errorCode and commandType are read from the
 * activity, so they must be set before the message arrives.
 */
package com.tallenia.mms.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;

final class TabLockMessageHandler implements Handler.Callback {

    final TabLockActivity  activity;
    
    TabLockMessageHandler(TabLockActivity aTabLockActivity) {
        activity = aTabLockActivity;
    }

    @Override
    public final boolean handleMessage(Message msg) {

        new StringBuilder("START:errorCode=").append(activity.errorCode);
        activity.getApplicationContext();
        AppUtils.log();
        // worker is a static field, so clearing it affects every TabLockActivity instance, not
        // only this one.
        TabLockActivity.worker = null;

        if (!activity.commandSucceeded) {
            activity.refreshLockState(false);
            // The dismissal, the field reset and the wifi-checked reset all happen only when a
            // progress dialog exists.
            if (activity.progressDialog != null) {
                activity.dismissAlertDialog(103);
                activity.progressDialog = null;
                activity.app.setWifiChecked(false);
            }
            activity.busy = false;
            activity.stopCountdown();
            TabLockActivity.clearPendingCommand(activity);

            // A null errorCode skips every dialog, so a failure without a code only resets the
            // screen state.
            if (activity.errorCode != null) {
                if (activity.errorCode.equals("APA-0012")) {
                    // commandType 0 and 1 pick different dialogs for the same code; the lock
                    // button and passcode entry click listeners set them.
                    if (activity.commandType == 0) {
                        activity.showAlertDialog(47);
                    } else {
                        activity.showAlertDialog(48);
                    }
                } else if (activity.errorCode.equals("APA-0015")) {
                    if (activity.commandType == 0) {
                        activity.showAlertDialog(52);
                    } else {
                        activity.showAlertDialog(53);
                    }
                } else if (activity.errorCode.equals("APP-0007")
                        || activity.errorCode.equals("APA-0009")
                        || activity.errorCode.equals("APA-0024")
                        || activity.errorCode.equals("APA-0030")) {
                    activity.showAlertDialog(11);
                } else if (activity.errorCode.equals("APA-0011")) {
                    activity.showAlertDialog(13);
                } else if (activity.errorCode.equals("APA-0029")) {
                    // APA-0029 removes the remembered id from the preference_name preferences and
                    // commits before showing dialog 12. APA-0002 shows the same dialog without
                    // touching preferences.
                    final SharedPreferences.Editor editor = activity
                            .getSharedPreferences(activity.getString(
                                    R.string.preference_name),
                                    Context.MODE_PRIVATE).edit();
                    editor.remove(activity
                            .getString(R.string.prefs_memorizeid));
                    editor.commit();
                    activity.showAlertDialog(12);
                } else if (activity.errorCode.equals("APA-0002")) {
                    activity.showAlertDialog(12);
                } else if (activity.errorCode.equals("APA-0006")) {
                    activity.showAlertDialog(30);
                } else if (activity.errorCode.equals("APA-0007")) {
                    activity.showAlertDialog(31);
                } else if (activity.errorCode.equals("ZZZZ-99999")) {
                    activity.showAlertDialog(22);
                } else if (activity.errorCode.equals("APA-0028")) {
                    activity.showAlertDialog(42);
                } else {
                    // Any code not matched above falls through to dialog 33 for commandType 0 and
                    // to dialog 34 for any other type.
                    if (activity.commandType == 0) {
                        activity.showAlertDialog(33);
                    } else {
                        activity.showAlertDialog(34);
                    }
                }
            }
        } else {
            // Poll 5 s after the send; waitingForCommand forces the success text on the reload.
            activity.startPolling(5000L);
            activity.waitingForCommand = true;
        }

        return true;
    }
}
