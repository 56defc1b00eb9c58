/*
 * Dialog button handler that starts the panic command again: each click traces, then calls the
 * activity's startPanic, whatever button index arrives.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

import com.tallenia.mms.util.AppUtils;

// start the panic command again from the dialog
final class PanicRefreshClickListener implements DialogInterface.OnClickListener {

    final TabPanicActivity activity;

    PanicRefreshClickListener(TabPanicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.getApplicationContext();
        AppUtils.trace();
        activity.startPanic();
    }
}
