package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tallenia.mms.R;

/**利用規約ページ表示処理*/
final class EulaShowListener implements DialogInterface.OnClickListener {
    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor.
     * @param parent 親
     */
    EulaShowListener(LoginActivity parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Opens url_eula; the dialog comes back on the next resume until the EULA is accepted.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(parent.getString(R.string.url_eula)));
        parent.startActivity(intent);
    }
}
