/*
 * Dialog button listener tied to a CarFinderCameraActivity; its onClick body is empty, so the
 * stored activity is never used.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class DismissDialogClickListener
	implements DialogInterface.OnClickListener {
	final CarFinderCameraActivity activity;
	DismissDialogClickListener(CarFinderCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
	}
}
