/*
 * Panic-screen dialog button handler that performs no action on click. It keeps a reference to the
 * activity but never reads it.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

// ignore on close of dialog
final class PanicNoOpClickListener implements DialogInterface.OnClickListener {

    final TabPanicActivity activity;

    PanicNoOpClickListener(TabPanicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
