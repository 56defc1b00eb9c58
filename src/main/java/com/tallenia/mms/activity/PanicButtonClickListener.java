package com.tallenia.mms.activity;

import android.view.View;

final class PanicButtonClickListener implements View.OnClickListener {

    final TabPanicActivity activity;

    PanicButtonClickListener(TabPanicActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Each tap opens dialog 138. No state is changed.
        activity.showAlertDialog(138);
    }
}
