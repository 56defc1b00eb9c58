/*
 * Dialog click handler for the login screen whose click changes no state, whatever button index it
 * is passed.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class LoginNoOpClickListener implements DialogInterface.OnClickListener {

    final LoginActivity  activity;
    
    LoginNoOpClickListener(LoginActivity aLoginActivity) {
        activity = aLoginActivity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {}


}
