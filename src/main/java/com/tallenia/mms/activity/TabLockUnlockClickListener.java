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
        // Confirming sends the unlock command with true.
        activity.startUnlockCommand(true);
    }

}
