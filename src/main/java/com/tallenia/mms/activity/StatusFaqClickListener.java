/*
 * Dialog button handler on the status tab that opens the login FAQ address in whichever app
 * answers a VIEW intent for that URI.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tallenia.mms.R;

final class StatusFaqClickListener
  implements DialogInterface.OnClickListener
{
  final TabStatusActivity activity;

  StatusFaqClickListener(TabStatusActivity status)
  {
    this.activity = status;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The address is read from the url_faq_login string resource, so changing the link needs only
    // a resource edit.
    Uri uri = Uri.parse(this.activity.getString(R.string.url_faq_login));
    Intent intent = new Intent("android.intent.action.VIEW", uri);
    this.activity.startActivity(intent);
  }
}
