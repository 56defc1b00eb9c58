/*
 * Dialog button listener that opens the FAQ page, whose address is the url_faq_login string
 * resource, by sending an ACTION_VIEW intent from the login screen.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tallenia.mms.R;

/**FAQページ表示処理*/
final class FaqClickListener implements DialogInterface.OnClickListener {

	/**Outer Class*/
	final LoginActivity parent;

	/**
	 * Constructor
	 * @param parent 親
	 */
	FaqClickListener(LoginActivity parent) {
		this.parent = parent;
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse(parent.getString(R.string.url_faq_login));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The system picks the app that views the URI. If none can handle it, startActivity throws
        // ActivityNotFoundException, and no handler for it is present here.
        parent.startActivity(intent);
	}


	
}
