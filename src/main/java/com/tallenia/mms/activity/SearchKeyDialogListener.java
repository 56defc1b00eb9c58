/*
 * Dialog key listener that returns true only for the search key, so the dialog treats that key as
 * handled; every other key returns false and keeps its default handling.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyDialogListener
	implements DialogInterface.OnKeyListener {
	final CarFinderCameraActivity activity;
	SearchKeyDialogListener(CarFinderCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, final int keyCode, final KeyEvent event) {
		return KeyEvent.KEYCODE_SEARCH == keyCode;
	}
}
