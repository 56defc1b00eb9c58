package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Behaves exactly like TabLockUserNotFoundOkClickListener: logs out to the login screen with false.
 */
final class TabLockPhoneIdErrorOkClickListener implements DialogInterface.OnClickListener {

    final TabLockActivity activity;

    TabLockPhoneIdErrorOkClickListener(TabLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TabLockActivity.updateCommunicationState(activity, false);
    }
}
