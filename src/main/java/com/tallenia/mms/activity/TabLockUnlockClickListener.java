/*
 * Dialog confirm handler for the lock screen that passes this activity to the static
 * TabLockActivity.logout, its only step for any button.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class TabLockUnlockClickListener implements
        DialogInterface.OnClickListener {

    final TabLockActivity  activity;

    TabLockUnlockClickListener(TabLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        // Confirming logs out and leaves the app (true).
        TabLockActivity.logout(activity, true);
    }

}
