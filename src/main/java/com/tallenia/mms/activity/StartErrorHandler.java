/*
 * Handler callback that processes the outcome of a start command from the parent activity's
 * engineResponse. It clears the static commandThread and ignores the message if responseReceived
 * is set. For APA-0016, APA-0020 and APA-0031 it launches a CarInfoLoadTask with mode 14 and keeps
 * the screen busy. For any other code, or null, it dismisses the progress dialog, clears busy and
 * shows an alert chosen by code and engineOn.
 */
package com.tallenia.mms.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;

final class StartErrorHandler
        implements android.os.Handler.Callback
{

    StartErrorHandler(TabStartActivity parent)
    {
        activity = parent;
    }

    public final boolean handleMessage(Message message)
    {
        (new StringBuilder("START:errorCode=")).append(activity.engineResponse);
        activity.getApplicationContext();
        AppUtils.logDebug();
        // The shared static reference is cleared before the responseReceived check, so it is
        // cleared even when the message is ignored.
        TabStartActivity.commandThread = null;
        if (activity.responseReceived) {
            return true;
        }

        // The condition groups as null OR (not 0020 AND not 0031 AND not 0016). So null takes the
        // error path, and "APA-0016" makes the OR's right side false and goes to the reload
        // branch.
        if ((activity.engineResponse == null)
                || (!activity.engineResponse.equals("APA-0020"))
                && !activity.engineResponse.equals("APA-0031")
                && !activity.engineResponse.equals("APA-0016")) {
            // Dismissal and the wifi flag reset run only while a progress dialog is tracked.
            // Nulling the field makes a repeat call skip them.
            if (activity.progressDialog != null) {
                activity.dismissAlertDialog(102);
                activity.progressDialog = null;
                activity.app.setWifiChecked(false);
            }
            activity.busy = false;
            activity.resetCommandCounter();
            activity.cancelStatusCheck();
            // With a null response no alert is shown; the screen is only unblocked.
            if (activity.engineResponse != null) {
                // APA-0012 and APA-0015 each pick one of two alerts by engineOn.
                if (activity.engineResponse.equals("APA-0012")) {
                    if (activity.engineOn) {
                        activity.showAlertDialog(46);
                    } else {
                        activity.showAlertDialog(45);
                    }
                } else if (activity.engineResponse.equals("APA-0015")) {
                    if (activity.engineOn) {
                        activity.showAlertDialog(51);
                    } else {
                        activity.showAlertDialog(50);
                    }
                } else if (activity.engineResponse.equals("APA-0016")) {
                    activity.showAlertDialog(55);
                } else if (activity.engineResponse.equals("APA-0020")) {
                    activity.showAlertDialog(56);
                } else if (activity.engineResponse.equals("APA-0031")) {
                    activity.showAlertDialog(86);
                } else if (activity.engineResponse.equals("APP-0007")
                        || activity.engineResponse.equals("APA-0009")
                        || activity.engineResponse.equals("APA-0024")
                        || activity.engineResponse.equals("APA-0030")) {
                    activity.showAlertDialog(11);
                } else if (activity.engineResponse.equals("APA-0011")) {
                    activity.showAlertDialog(13);
                } else if (activity.engineResponse.equals("APA-0029")) {
                    // forget the memorized login id
                    SharedPreferences.Editor editor = activity.getSharedPreferences(
                            activity.getString(R.string.preference_name), Context.MODE_PRIVATE).edit();
                    editor.remove(activity.getString(R.string.prefs_memorizeid));
                    editor.commit();
                    activity.showAlertDialog(12);
                } else if (activity.engineResponse.equals("APA-0002")) {
                    activity.showAlertDialog(12);
                } else if (activity.engineResponse.equals("APA-0003")) {
                    activity.showAlertDialog(17);
                } else if (activity.engineResponse.equals("APA-0005")) {
                    activity.showAlertDialog(29);
                } else if (activity.engineResponse.equals("ZZZZ-99999")) {
                    activity.showAlertDialog(22);
                } else if (activity.engineResponse.equals("APA-0028")) {
                    activity.showAlertDialog(42);
                } else if (activity.engineOn) {
                    activity.showAlertDialog(32);
                } else {
                    activity.showAlertDialog(24);
                }
            }
        } else {
            // Reload car info through CarInfoLoadTask in mode 14 with commandHandler and the
            // current signal levels, then set busy after the task starts.
            activity.commandTask = new CarInfoLoadTask(activity.currentActivity, 14, activity.commandHandler, false, activity.signalLevels);
            activity.commandTask.execute(new Integer[0]);
            activity.busy = true;
            activity.resetCommandCounter();
            activity.cancelStatusCheck();
            return true;
        }
        // Both paths return true, so the message always counts as handled.
        return true;
    }

    final TabStartActivity activity;
}
