package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Dialog button that logs out and returns to the login screen, always passing false.
 */
final class ReloadClickListener implements DialogInterface.OnClickListener {

    final TabLockActivity activity;

    ReloadClickListener(TabLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TabLockActivity.logout(activity, false);
    }
}
