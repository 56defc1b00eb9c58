/*
 * Dialog button listener that, on any button, calls logout on the owning CarFinderCameraActivity,
 * passing the activity itself and false.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class DismissRefreshClickListener
	implements DialogInterface.OnClickListener {
	final CarFinderCameraActivity activity;
	DismissRefreshClickListener(CarFinderCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		activity.logout(activity, false);
	}
}
