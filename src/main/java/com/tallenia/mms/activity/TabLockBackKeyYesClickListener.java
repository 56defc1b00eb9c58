package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class TabLockBackKeyYesClickListener implements
        DialogInterface.OnClickListener {

    final TabLockActivity  activity;

    TabLockBackKeyYesClickListener(TabLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        // Confirming logs out and leaves the app (true).
        TabLockActivity.updateCommunicationState(activity, true);
    }

}
