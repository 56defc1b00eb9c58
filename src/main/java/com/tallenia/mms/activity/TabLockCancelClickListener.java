/*
 * Click handler that sets the activity's flipped flag before showing dialog 16, so the flag is
 * already true while that dialog is up.
 */
package com.tallenia.mms.activity;

import android.view.View;

import com.tallenia.mms.util.AppUtils;

final class TabLockCancelClickListener implements
        View.OnClickListener {

    final TabLockActivity  activity;
    
    TabLockCancelClickListener(TabLockActivity aTabLockActivity) {
        activity = aTabLockActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.getApplicationContext();
        AppUtils.log();

        activity.flipped = true;

        activity.showAlertDialog(16);
    }

}
