/*
 * A click handler that SplashActivity attaches to the close button of dialog 143; it finishes the
 * splash activity without opening LoginActivity.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Closes the splash activity from any dialog button.
 */
final class SplashPermissionExitClickListener implements DialogInterface.OnClickListener {

    final SplashActivity  activity;

    SplashPermissionExitClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        activity.finish();
    }

}
