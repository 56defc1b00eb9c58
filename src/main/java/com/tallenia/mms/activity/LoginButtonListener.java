/*
 * Login button handler that does nothing unless both the ID and password fields hold text. When
 * they do, it shows dialog 138 instead of logging in if selectedAction is 5, and otherwise calls
 * prepareUuidAndLogin.
 */
package com.tallenia.mms.activity;

import android.view.View;

import com.tallenia.mms.util.AppUtils;

/**ログイン*/
final class LoginButtonListener implements View.OnClickListener {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor
     * @param parent 親
     */
    LoginButtonListener(LoginActivity parent) {
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View view) {
        this.parent.getApplicationContext();
        AppUtils.debugLog();
        // ユーザーID、パスワード双方ともに入っていたら許可
        if (this.parent.idField.getText().length() > 0
                && this.parent.passField.getText().length() > 0) {
            // Unlike EnterKeyListener, which logs in directly, a click here with selectedAction 5
            // stops at dialog 138 and starts no login.
            if (this.parent.selectedAction == 5) {
                this.parent.showAlertDialog(
                        138);
            } else {
                // ログイン
                LoginActivity.prepareUuidAndLogin(this.parent);
            }
        }
    }


}
