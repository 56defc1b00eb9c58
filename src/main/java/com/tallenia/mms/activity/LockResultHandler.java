/*
 * Handles the message that reports the outcome of a lock or unlock command for the lock screen.
 * For what 1 or 15 it saves the current time and commandType to private preferences and shows a
 * lock or unlock success text in secondaryStatusText. Any other what marks the app's data as not
 * loaded. Every path ends with refreshLockState(false), and the message is always reported as
 * handled.
 */
package com.tallenia.mms.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;

import java.util.Date;

// update UI with success message on successful lock/unlock
final class LockResultHandler implements Handler.Callback {

    final TabLockActivity activity;

    LockResultHandler(TabLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        activity.getApplicationContext();
        AppUtils.trace();

        // Only 1 and 15 count as success. For example, what 0 takes this branch and clears the
        // data-loaded flag.
        if (msg.what != 1 && msg.what != 15) {
            activity.app.setDataLoaded(false);

        } else {
            // store when the door command succeeded and which mode it used
            SharedPreferences preferences = activity.getSharedPreferences(
                    activity.getString(R.string.preference_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            long timestamp = new Date().getTime();
            editor.putLong(activity.getString(R.string.prefs_doorDispDate), timestamp);
            editor.putInt(activity.getString(R.string.prefs_doorMode), activity.commandType);
            // commit writes synchronously, so the stored date and mode are saved before the status
            // text changes.
            editor.commit();

            TextView view;
            int messageId;
            // 1 picks the lock success message and 15 the unlock one. Both are shown in the same
            // TextView.
            if (msg.what == 1) {
                view = activity.secondaryStatusText;
                messageId = R.string.statusmsg_locksuccess;
            } else {
                view = activity.secondaryStatusText;
                messageId = R.string.statusmsg_unlocksuccess;
            }
            view.setText(messageId);

            activity.secondaryStatusText.setVisibility(View.VISIBLE);
        }

        activity.refreshLockState(false);
        return true;
    }
}
