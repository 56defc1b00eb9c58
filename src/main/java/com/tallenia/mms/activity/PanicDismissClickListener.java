/*
 * Dialog button handler on the panic screen that does nothing when clicked. It stores the panic
 * activity but never uses it.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

// no op confirmation dialog
final class PanicDismissClickListener implements DialogInterface.OnClickListener {

    final TabPanicActivity activity;

    PanicDismissClickListener(TabPanicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
