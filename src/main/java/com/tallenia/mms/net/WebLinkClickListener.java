/*
 * Click handler for the web button of the dialog built by RemoteHelper.createWebDialog. It maps
 * the dialog code to a URL string resource, opens that URL with a VIEW intent, and then dismisses
 * the dialog with the same code.
 */
package com.tallenia.mms.net;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tallenia.mms.R;
import com.tallenia.mms.activity.BaseActivity;

final class WebLinkClickListener
  implements View.OnClickListener
{
  final int code;
  final BaseActivity activity;
  
  WebLinkClickListener(int code, BaseActivity activity)
  {
    this.code = code;
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    String url;
    // Codes are grouped by the URL resource they open, and a code outside every group leaves url
    // null.
    switch (code)
    {
    case 24: 
    case 45: 
    case 62: 
    case 63: 
    case 64: 
    case 76: 
    case 77: 
    case 78: 
    case 79: 
    case 81: 
    case 121: 
    case 122: 
    case 123: 
    case 124: 
      url = activity.getString(R.string.url_dialog_start);
      break;
    case 32: 
    case 46: 
    case 55: 
    case 56: 
    case 60: 
    case 65: 
    case 70: 
    case 82: 
    case 86: 
    case 125: 
      url = activity.getString(R.string.url_dialog_stop);
      break;
    case 33: 
    case 47: 
    case 66: 
    case 83: 
    case 127: 
      url = activity.getString(R.string.url_dialog_lock);
      break;
    case 34: 
    case 48: 
    case 68: 
    case 84: 
    case 129: 
      url = activity.getString(R.string.url_dialog_unlock);
      break;
    case 49: 
    case 61: 
      url = activity.getString(R.string.url_dialog_refresh);
      break;
    case 115: 
    case 117: 
    case 118: 
    case 119: 
      url = activity.getString(R.string.url_dialog_panic);
      break;
    case 131: 
    case 134: 
    case 135: 
    case 137: 
      url = activity.getString(R.string.url_dialog_hazard);
      break;
    default: 
      url = null;
    }
    // With a null url the intent carries no data but is still started.
    Uri uri = url != null ? Uri.parse(url) : null;
    Intent intent = new Intent("android.intent.action.VIEW", uri);
    activity.startActivity(intent);
    // The dialog is dismissed only after startActivity returns; if that call throws, this line is
    // not reached.
    activity.dismissAlertDialog(code);
  }
}
