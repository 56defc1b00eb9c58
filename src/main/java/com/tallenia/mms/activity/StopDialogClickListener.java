/*
 * Dialog button listener whose onClick calls logout on the owning CarFinderCameraActivity, passing
 * the activity itself and false, for any button.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class StopDialogClickListener
	implements DialogInterface.OnClickListener {
	final CarFinderCameraActivity activity;
	StopDialogClickListener(CarFinderCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int issue) {
		activity.logout(activity, false);
	}
}
