/*
 * Dialog button handler that does nothing when clicked. It holds a reference to the lock activity
 * but never reads it.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

// ignore on close of dialog
final class IgnoreClickListener implements DialogInterface.OnClickListener {

    final TabLockActivity activity;

    IgnoreClickListener(TabLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
