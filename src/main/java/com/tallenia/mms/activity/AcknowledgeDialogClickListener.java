/*
 * Dialog button listener holding a CarFinderCameraActivity; onClick has an empty body, so a press
 * runs no code here.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class AcknowledgeDialogClickListener
	implements DialogInterface.OnClickListener {
	final CarFinderCameraActivity activity;
	AcknowledgeDialogClickListener(CarFinderCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
	}
}
