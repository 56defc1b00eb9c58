/*
 * Applies a choice from the login action list: the chosen index picks a label from options,
 * formats it into the action button's text, and stores it as selectedAction and as the app's
 * result code before dialog 200 is dismissed.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

import com.tallenia.mms.R;

final class LoginOptionClickListener implements DialogInterface.OnClickListener {

    final LoginActivity  activity;
    final String[]       options;
    
    LoginOptionClickListener(LoginActivity aLoginActivity, String[] aOptions) {
        activity = aLoginActivity;
        options = aOptions;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        // which must be a valid index into options; for example, which 1 with three options uses
        // options[1].
        String text = activity.getResources().getString(R.string.login_action, options[which] );
        activity.loginActionButton.setText( text );
        activity.selectedAction = which;
        activity.app.setResultCode(activity.selectedAction);
        activity.dismissAlertDialog(200);
    }
}
