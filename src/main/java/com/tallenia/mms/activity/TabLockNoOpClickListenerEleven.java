package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler with an empty body.
 */
final class TabLockNoOpClickListenerEleven implements
        DialogInterface.OnClickListener {

    final TabLockActivity  activity;

    TabLockNoOpClickListenerEleven(TabLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        // Do nothing
    }

}
