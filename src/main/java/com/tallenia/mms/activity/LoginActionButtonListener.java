/*
 * Click listener that asks the login screen to show its dialog 200 through showAlertDialog.
 */
package com.tallenia.mms.activity;

import android.view.View;

import com.tallenia.mms.util.AppUtils;

/**ダイアログ200表示処理*/
final class LoginActionButtonListener implements View.OnClickListener {

    /**Outer Class*/
    final LoginActivity parent;


    /**
     * Constructor
     * @param parent 親
     */
    LoginActionButtonListener(LoginActivity parent) {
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
        // The clicked view is ignored, so any view given this listener opens the same dialog. The
        // dialog's content is decided inside showAlertDialog.
        this.parent.showAlertDialog(200);
    }


}
