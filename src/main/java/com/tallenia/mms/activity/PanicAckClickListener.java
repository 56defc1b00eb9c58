/*
 * Dialog button handler for the panic screen whose onClick is empty, so a click leaves all state
 * and views unchanged.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class PanicAckClickListener implements DialogInterface.OnClickListener {

    final TabPanicActivity activity;

    PanicAckClickListener(TabPanicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
