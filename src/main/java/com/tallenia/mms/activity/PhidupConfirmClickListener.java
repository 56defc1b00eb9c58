/*
 * On confirmation, stores "1" under the prefs_phidup key in the activity's preferences and commits
 * synchronously, so the saved value is in place before startLogin runs.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.tallenia.mms.R;

final class PhidupConfirmClickListener implements DialogInterface.OnClickListener {

    final LoginActivity  activity;
    
    PhidupConfirmClickListener(LoginActivity aActivity) {
        this.activity = aActivity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        final SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putString(activity.getString(R.string.prefs_phidup),
                "1");
        editor.commit();
        activity.startLogin();
    }

}
