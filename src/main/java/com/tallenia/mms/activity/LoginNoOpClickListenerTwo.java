package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Dialog click handler that takes no action of its own.
 */
final class LoginNoOpClickListenerTwo implements DialogInterface.OnClickListener {

    final LoginActivity  activity;
    
    LoginNoOpClickListenerTwo(LoginActivity aLoginActivity) {
        activity = aLoginActivity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {}


}
