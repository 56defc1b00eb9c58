/*
 * Dialog button listener that sets onPasscodePage to false, then opens the FAQ login URL from
 * string resources with a VIEW intent, letting the system choose the app that shows it.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tallenia.mms.R;

final class TabStartFaqLinkClickListener
        implements android.content.DialogInterface.OnClickListener
{

    TabStartFaqLinkClickListener(TabStartActivity parent)
    {
        activity = parent;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        activity.onPasscodePage = false;
        Uri uri = Uri.parse(activity.getString(R.string.url_faq_login));
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        activity.startActivity(intent);
    }

    final TabStartActivity activity;
}
