/*
 * Dialog button handler whose only effect is to set the activity's flipped field back to false,
 * with no other state or view change.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

// clear the flag on close of dialog
final class DismissFlagClickListener implements DialogInterface.OnClickListener {

    final TabLockActivity activity;

    DismissFlagClickListener(TabLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.flipped = false;
    }
}
