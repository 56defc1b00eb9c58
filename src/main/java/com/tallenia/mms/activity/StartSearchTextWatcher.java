/*
 * Watches the start tab's passcode field and acts only in afterTextChanged. Once four or more
 * characters are typed, it replaces them with a digest built from authInfo, clears the field and
 * hides the keyboard. It then flips the engine view back and starts the command thread.
 */
package com.tallenia.mms.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;

import com.tallenia.mms.net.RemoteHelper;

public final class StartSearchTextWatcher implements TextWatcher {
	final TabStartActivity activity;

	public StartSearchTextWatcher(TabStartActivity start) {
		this.activity = start;
	}

	@Override
	public final void afterTextChanged(Editable input) {
		String str = input.toString();
		// Shorter input is ignored, so typing the first three characters triggers nothing.
		if (str.length() < 4)
			return;
		this.activity.getApplicationContext();
		// Only the value returned by sha256Hex is kept in passcode; the typed text itself is not
		// stored.
		this.activity.passcode = RemoteHelper.sha256Hex(
				this.activity.authInfo, str);
		// Clearing the field calls this watcher again with empty text, which the length check
		// returns from at once.
		this.activity.passcodeField.setText("");
		((InputMethodManager) this.activity.getSystemService("input_method"))
				.hideSoftInputFromWindow(
						this.activity.passcodeField.getWindowToken(), 0);
		this.activity.engineFlipper.showPrevious();
		this.activity.startCommandThread();
	}

	@Override
	public final void beforeTextChanged(CharSequence input, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence input, int start, int before, int count) {
	}
}
