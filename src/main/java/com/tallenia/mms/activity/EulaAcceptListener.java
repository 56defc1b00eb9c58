package com.tallenia.mms.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tallenia.mms.R;

/**利用規約の承認後処理*/
final class EulaAcceptListener implements DialogInterface.OnClickListener {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor.
     * @param parent 親
     */
    EulaAcceptListener(LoginActivity parent) {
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Acceptance is stored as appVersion under the EULA key. commit() finishes before the
        // dialog is closed and clearEulaDialog runs.
        SharedPreferences.Editor pref = this.parent.eulaPrefs.edit();
        pref.putString(this.parent.getString(R.string.preference_eula_name),
                this.parent.appVersion);
        pref.commit();
        dialog.cancel();
        LoginActivity.clearEulaDialog(this.parent);
        // ユーザＩＤ欄にソフトキーボードを表示
        InputMethodManager manager = (InputMethodManager) this.parent
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is only a request, so the keyboard may not appear if the system declines
        // it.
        manager.showSoftInput(
                (EditText) this.parent.findViewById(R.id.editText_id),
                InputMethodManager.SHOW_IMPLICIT);
    }

}
