/*
 * View click handler that opens dialog 138 on the panic activity each time the view it is attached
 * to is clicked.
 */
package com.tallenia.mms.activity;

import android.view.View;

final class PanicHelpClickListener implements View.OnClickListener {

    final TabPanicActivity activity;

    PanicHelpClickListener(TabPanicActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.showAlertDialog(138);
    }
}
