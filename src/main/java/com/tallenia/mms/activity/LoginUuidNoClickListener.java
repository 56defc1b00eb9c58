/*
 * Click handler for a login screen dialog button that performs no action and ignores the button
 * index it receives.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class LoginUuidNoClickListener implements DialogInterface.OnClickListener {

    final LoginActivity  activity;
    
    LoginUuidNoClickListener(LoginActivity aLoginActivity) {
        activity = aLoginActivity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {}


}
