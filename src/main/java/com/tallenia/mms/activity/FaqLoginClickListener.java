/*
 * Dialog button handler that clears the activity's flipped flag, then opens the login FAQ address,
 * read from a string resource, with an ACTION_VIEW intent.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tallenia.mms.R;

// open the login FAQ page from the dialog
final class FaqLoginClickListener implements DialogInterface.OnClickListener {

    final TabLockActivity activity;

    FaqLoginClickListener(TabLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.flipped = false;
        Uri uri = Uri.parse(activity.getString(R.string.url_faq_login));
        // ACTION_VIEW on the parsed URI lets the system pick an app that can show it, usually a
        // browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(browserIntent);
    }
}
