/*
 * Starts a command straight from the lock button: commandType is set to 0 before startCommand, so
 * the result handler shows the type-0 variant of its error dialogs.
 */
package com.tallenia.mms.activity;

import android.view.View;

import com.tallenia.mms.util.AppUtils;

final class PasscodeModeClickListener implements
        View.OnClickListener {

    final TabLockActivity  activity;
    
    PasscodeModeClickListener(TabLockActivity aTabLockActivity) {
        activity = aTabLockActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.getApplicationContext();
        AppUtils.log();
        activity.commandType = 0;
        activity.startCommand();
    }

}
