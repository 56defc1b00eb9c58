/*
 * Dialog button handler with an empty onClick. A click changes nothing, and the stored lock
 * activity is never read.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

// ignore on close of dialog
final class NoOpClickListener implements DialogInterface.OnClickListener {

    final TabLockActivity activity;

    NoOpClickListener(TabLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
    }
}
