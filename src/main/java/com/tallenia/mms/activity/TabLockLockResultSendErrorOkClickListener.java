/*
 * Lock screen dialog button handler that does nothing on click; the activity's state stays exactly
 * as it was before the dialog appeared.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class TabLockLockResultSendErrorOkClickListener implements
        DialogInterface.OnClickListener {

    final TabLockActivity  activity;

    TabLockLockResultSendErrorOkClickListener(TabLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        // Do nothing
    }

}
