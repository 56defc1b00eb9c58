/*
 * Click listener that empties the login screen's password field and puts input focus back on it,
 * so the user can type a new password straight away.
 */
package com.tallenia.mms.activity;

import android.view.View;

/**パスワードクリア処理*/
final class ClearPasswordListener implements View.OnClickListener {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor.
     * @param parent 親
     */
    ClearPasswordListener(LoginActivity parent) {
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        this.parent.passField.setText("");
        // Focus is requested after the text is cleared, so the cursor lands in the now-empty
        // field.
        this.parent.passField.requestFocus();
    }


}
