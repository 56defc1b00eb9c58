/*
 * Dialog button listener that starts login through LoginActivity.prepareUuidAndLogin.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

import com.tallenia.mms.util.AppUtils;

/**ログイン処理*/
final class LoginClickListener implements DialogInterface.OnClickListener {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor.
     * @param parent 親
     */
    LoginClickListener(LoginActivity parent) {
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.parent.getApplicationContext();
        AppUtils.debugLog();
        // Unlike the button and Enter-key listeners, this does not check that the ID and password
        // fields are filled, so the dialog that uses this listener decides when login may start.
        LoginActivity.prepareUuidAndLogin(this.parent);
    }

}
