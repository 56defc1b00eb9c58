/*
 * Click listener that asks the login screen to show its dialog 1 through showAlertDialog.
 */
package com.tallenia.mms.activity;

import android.view.View;

import com.tallenia.mms.util.AppUtils;

/**ダイアログ1表示処理*/
final class LoginForgotClickListener implements View.OnClickListener {

    /**Outer Class*/
    final LoginActivity parent;


    /**
     * Constructor
     * @param parent 親
     */
    LoginForgotClickListener(LoginActivity parent) {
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
        // The clicked view is not read, so the listener acts the same on any view it is attached
        // to.
        this.parent.showAlertDialog(1);
    }


}
