/*
 * Turns the activity's commandResult string into UI once a door command finishes. It first stops
 * the countdown and tears down any polling timer. It then matches commandResult against known
 * codes: "1" hides statusText and refreshes, and each error code opens a numbered alert dialog,
 * several of them choosing by commandType. A null commandResult shows dialog 23. Several branches
 * mark the data as loaded and call refreshLockState(false), while the success branch passes
 * waitingForCommand instead.
 */
package com.tallenia.mms.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.tallenia.mms.net.VehicleApi;
import com.tallenia.mms.util.AppUtils;

// show the outcome of the door command
final class LockStatusHandler implements Handler.Callback {

    final TabLockActivity activity;

    LockStatusHandler(TabLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        activity.getApplicationContext();
        AppUtils.trace();
        activity.stopCountdown();
        // cancel stops later runs of the polling timer and purge drops its cancelled tasks. The
        // null check skips this when polling has already released the timer.
        if (activity.timer != null) {
            activity.getApplicationContext();
            AppUtils.trace();
            activity.timer.cancel();
            activity.timer.purge();
            activity.timer = null;
        }

        if (activity.commandResult != null) {
            // Success hides the status line and marks the data as loaded. refreshLockState then
            // gets waitingForCommand rather than false.
            if (activity.commandResult.equals("1")) {
                activity.statusText.setVisibility(View.INVISIBLE);
                activity.app.setDataLoaded(true);
                activity.refreshLockState(activity.waitingForCommand);
                return true;

            } else if (activity.commandResult.equals("APP-0007") || activity.commandResult.equals("APA-0009") ||
                    activity.commandResult.equals("APA-0030")) {
                // These three codes share dialog 11 and return without touching the data-loaded
                // flag or refreshing.
                activity.showAlertDialog(11);
                return true;

            } else if (activity.commandResult.equals("APA-0011")) {
                activity.showAlertDialog(13);
                return true;

            } else if (activity.commandResult.equals("APA-0002")) {
                activity.showAlertDialog(12);
                return true;

            } else if (activity.commandResult.equals("9999") || activity.commandResult.equals("APA-0028")) {
                // The progress dialog is dismissed by id 103 only when one is present, and the
                // wifi-checked flag is reset along with it.
                if (activity.progressDialog != null) {
                    activity.dismissAlertDialog(103);
                    activity.progressDialog = null;
                    activity.app.setWifiChecked(false);
                }
                // The keep-screen-on flag is cleared on the parent activity's window, not on this
                // activity's own window.
                activity.getParent().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (activity.commandResult.equals("APA-0028")) {
                    activity.showAlertDialog(42);
                    return true;
                } else if (activity.commandResult.equals("9999")) {
                    activity.showAlertDialog(99);
                    return true;
                } else {
                    if (activity.commandType == 0) {
                        activity.showAlertDialog(33);
                        return true;
                    } else {
                        activity.showAlertDialog(34);
                        return true;
                    }
                }

            } else if (activity.commandResult.equals("CMA-0029") ||
                    activity.commandResult.equals("CMA-0035") || activity.commandResult.equals("SYS-0002")) {
                // commandType 0 selects dialog 83 and any other value selects 84. Both paths mark
                // the data as loaded before the refresh.
                if (activity.commandType == 0) {
                    activity.showAlertDialog(83);
                    activity.app.setDataLoaded(true);
                } else {
                    activity.showAlertDialog(84);
                    activity.app.setDataLoaded(true);
                }
                activity.refreshLockState(false);
                return true;

            } else if (activity.commandResult.equals("CMA-0046")) {
                activity.showAlertDialog(66);
                activity.app.setDataLoaded(true);
                activity.refreshLockState(false);
                return true;

            } else if (activity.commandResult.equals("CMA-0049")) {
                activity.showAlertDialog(68);
                activity.app.setDataLoaded(true);
                activity.refreshLockState(false);
                return true;

            } else if (activity.commandResult.equals("CMR-0002")) {
                if (activity.commandType == 0) {
                    activity.showAlertDialog(73);
                    activity.app.setDataLoaded(true);
                } else {
                    activity.showAlertDialog(74);
                    activity.app.setDataLoaded(true);
                }
                activity.refreshLockState(false);
                return true;

            } else if (activity.commandResult.equals("CMR-0003")) {
                // With lastFactorialCode "0F", commandType 0 shows 127 and 1 shows 129. Any other
                // type shows no dialog but still marks the data as loaded and refreshes.
                if (VehicleApi.lastFactorialCode.equals("0F")) {
                    if (activity.commandType == 0) {
                        activity.showAlertDialog(127);
                        activity.app.setDataLoaded(true);
                    } else if (activity.commandType == 1) {
                        activity.showAlertDialog(129);
                        activity.app.setDataLoaded(true);
                    } else {
                        activity.app.setDataLoaded(true);
                    }
                    activity.refreshLockState(false);
                    return true;
                }
                // Without the "0F" code, CMR-0003 falls back to the same 33 or 34 pair that
                // unmatched codes use.
                if (activity.commandType == 0) {
                    activity.showAlertDialog(33);
                    activity.app.setDataLoaded(true);
                    activity.refreshLockState(false);
                    return true;
                }
                activity.showAlertDialog(34);
                activity.app.setDataLoaded(true);
                activity.refreshLockState(false);
                return true;

            } else {
                // Any code not listed above shows dialog 33 for commandType 0 and 34 otherwise.
                if (activity.commandType == 0) {
                    activity.showAlertDialog(33);
                    activity.app.setDataLoaded(true);
                } else {
                    activity.showAlertDialog(34);
                    activity.app.setDataLoaded(true);
                }
                activity.refreshLockState(false);
                return true;
            }

        }
        // Reached only when commandResult is null, because every non-null branch above returns.
        activity.showAlertDialog(23);
        activity.app.setDataLoaded(true);
        activity.refreshLockState(false);
        return true;
    }
}
