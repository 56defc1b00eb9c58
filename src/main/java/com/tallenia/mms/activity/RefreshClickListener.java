package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Behaves exactly like ReloadClickListener: logs out to the login screen with false.
 */
final class RefreshClickListener implements DialogInterface.OnClickListener {

    final TabLockActivity activity;

    RefreshClickListener(TabLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TabLockActivity.logout(activity, false);
    }
}
