/*
 * Handles the message that ends a login attempt on LoginActivity. After clearing the worker, it
 * stops early in stage 2. Otherwise it closes the progress dialog and stops if no login is
 * running. On success it saves auth flags, hides the keyboard, stores or clears the remembered
 * user ID, sets app flags and replaces the login screen with MainActivity. On a flagged error it
 * shows dialog 23. Otherwise it maps the result code to a dialog or to the failed-login message.
 */
package com.tallenia.mms.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.tallenia.mms.R;
import com.tallenia.mms.net.RemoteHelper;
import com.tallenia.mms.util.AppUtils;

/**ログイン結果ハンドラ*/
final class LoginResultHandler implements Handler.Callback {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor.
     * @param parent 親
     */
    LoginResultHandler(LoginActivity parent) {
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public final boolean handleMessage(final Message recv) {
        StringBuilder sbuf = new StringBuilder();
        sbuf.append("START:errorCode=").append(this.parent.loginResult);
        this.parent.getApplicationContext();
        AppUtils.debugLog();

        // clearWorker runs before the stage check, so it happens on every path, including the
        // stage-2 early return.
        LoginActivity.clearWorker();

        // ステージ2の場合はそのまま終了
        if (this.parent.loginStage == 2) {
            return true;

        }
        // プログレスを消す
        if (this.parent.progressDialog != null) {
            // The progress dialog is dismissed as dialog 100 and then released through
            // clearProgressDialog. A null progressDialog skips both steps.
            this.parent.dismissAlertDialog(100);
            LoginActivity.clearProgressDialog(this.parent);
        }
        // ログイン処理中でなければ終了
        if (!this.parent.loginRunning) {
            // A result that arrives when loginRunning is false only closes the progress dialog;
            // fields and messages stay as they were.
            return true;
        }
        // ステージを戻す
        LoginActivity.clearLoginRunning(this.parent);
        // Every path past this point lets the screen sleep again, whether login succeeded or
        // failed.
        this.parent.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.parent.loginSucceeded) {
            try {
                // A failure to save the auth flags is only logged, so a successful login still
                // moves on to the main screen.
                RemoteHelper.saveAuthFlags(this.parent.getApplicationContext());
            } catch (Exception e) {
                this.parent.getApplicationContext();
                AppUtils.errorLog();
            }
            // ログイン成功時にはログイン画面を終了し次の画面へ移る

            // ソフトキーボードを閉じる
            InputMethodManager manager = (InputMethodManager) this.parent
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(this.parent.passField.getWindowToken(), 0);

            // ログイン情報を保存
            SharedPreferences.Editor editor = this.parent.prefs.edit();
            // The stored ID is removed first. With the box unchecked, the commit leaves no
            // remembered ID; with it checked, the ID is written back in encoded form.
            editor.remove(this.parent.getString(R.string.prefs_memorizeid));

            if (this.parent.saveIdCheck.isChecked()) {
                // ユーザＩＤを変換して保存
                editor.putString(this.parent
                                .getString(R.string.prefs_memorizeid),
                                AppUtils.encode(((SpannableStringBuilder) this.parent.idField
                                        .getText()).toString(),
                                        this.parent
                                                .getApplicationContext(),
                                        "US"));
            } else {
                this.parent.idField.setText("");
            }
            editor.commit();
            this.parent.app.setSessionActive(true);
            this.parent.passField.setText("");
            this.parent.loginMessage.setText(R.string.login_msg);
            this.parent.idField.requestFocus();

            // Actions 3, 4 and 5 call setEcuConnected(true). The fall-through into default adds
            // nothing more.
            switch (this.parent.selectedAction) {
                case 3:
                case 4:
                case 5:
                    this.parent.app.setEcuConnected(true);
                    // no break
                default:
                    // 特別な処理なし
            }
            Intent intent = new Intent(this.parent
                    .getApplicationContext(),
                    MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the
            // task, and finish then removes the login screen itself.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.parent.app.setNetworkReady(true);
            // The session flag set true above is set false again before MainActivity is started.
            this.parent.app.setSessionActive(false);
            this.parent.startActivity(intent);
            this.parent.finish();
        } else if (this.parent.loginError) {
            // メッセージでエラー終了
            LoginActivity.clearLoginError(this.parent);
            this.parent.showAlertDialog(23);
        } else {
            // 結果を評価
            if (this.parent.loginResult != null) {
                // ZZZZ-99999, APA-0010 and APA-0027 each get their own dialog and return. Any
                // other code, or a null result, falls through to the failed-login message.
                if (this.parent.loginResult.equals("ZZZZ-99999")) {
                    this.parent.showAlertDialog(22);
                    return true;
                } else if (this.parent.loginResult.equals("APA-0010")) {
                    this.parent.showAlertDialog(9);
                    return true;
                } else if (this.parent.loginResult.equals("APA-0027")) {
                    // 保存済みのユーザＩＤを削除
                    SharedPreferences.Editor editor
                        = this.parent.prefs.edit();
                    // APA-0027 erases the remembered ID before restoreSavedId runs, so the ID
                    // field is refilled from the already-cleared preference.
                    editor.remove(this.parent.getString(R.string.prefs_memorizeid));
                    editor.commit();
                    this.parent.showAlertDialog(41);
                    this.parent.loginMessage.setText(R.string.login_msg);
                    this.parent.passField.setText("");
                    this.parent.restoreSavedId();
                    return true;
                }
            }
            // その他のエラーはログインダイアログに戻す
            this.parent.loginMessage.setText(R.string.login_failedmsg);
            this.parent.passField.setText("");
            this.parent.restoreSavedId();
        }
        // Returning true marks the message as handled on all paths.
        return true;
    }

}
