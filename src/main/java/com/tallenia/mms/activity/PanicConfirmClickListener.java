package com.tallenia.mms.activity;

import android.content.DialogInterface;

// confirm from the dialog
final class PanicConfirmClickListener implements DialogInterface.OnClickListener {

    final TabPanicActivity activity;

    PanicConfirmClickListener(TabPanicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Passes true to logout. The dismiss button's listener makes no call at all.
        activity.logout(true);
    }
}
