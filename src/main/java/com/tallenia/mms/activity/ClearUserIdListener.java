/*
 * Click listener that empties the login screen's user ID field and puts input focus back on it, so
 * a new ID can be typed straight away.
 */
package com.tallenia.mms.activity;

import android.view.View;

/**ユーザＩＤクリア処理*/
final class ClearUserIdListener implements View.OnClickListener {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor.
     * @param parent 親
     */
    ClearUserIdListener(LoginActivity parent) {
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        this.parent.idField.setText("");
        // Focus is requested after the text is cleared, so the cursor lands in the empty field.
        this.parent.idField.requestFocus();
    }


}
