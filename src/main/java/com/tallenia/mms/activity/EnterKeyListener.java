/*
 * Editor action listener for the login fields. On the IME Go action it starts login through
 * LoginActivity.prepareUuidAndLogin, but only when both the user ID and the password fields hold
 * at least one character.
 */
package com.tallenia.mms.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tallenia.mms.util.AppUtils;

/**Enter キー受付*/
final class EnterKeyListener implements TextView.OnEditorActionListener {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor
     * @param parent 親
     */
    EnterKeyListener(LoginActivity parent) {
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
     */
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // エンターキーを判定
        if (actionId == EditorInfo.IME_ACTION_GO) {
            this.parent.getApplicationContext();
            AppUtils.debugLog();
            // ユーザーID、パスワード双方ともに入っていたら許可
            if (this.parent.idField.getText().length() > 0
                    && this.parent.passField.getText().length() > 0) {
                // ログイン
                LoginActivity.prepareUuidAndLogin(this.parent);
            }
        }
        // Returning true for every action, Go or not, reports the action as consumed, so the
        // editor's own handling of it is skipped even when login does not start.
        return true;

    }

}
