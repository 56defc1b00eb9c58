/*
 * Watches the passcode field. Once it holds four or more characters, it hashes the entry with the
 * activity's authInfo into passcode, empties the field, hides the soft keyboard, flips back to the
 * previous view and starts the lock command.
 */
package com.tallenia.mms.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;

import com.tallenia.mms.net.RemoteHelper;

// update UI once 4-digits are entered
public final class PinTextWatcher implements TextWatcher {

    final TabLockActivity activity;

    public PinTextWatcher(TabLockActivity tabLockActivity) {
        activity = tabLockActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String pin = s.toString();
        // Shorter input is ignored, so nothing happens until the fourth character is typed.
        if (pin.length() < 4) {
            return;
        }

        activity.getApplicationContext();
        activity.passcode = RemoteHelper.sha256Hex(activity.authInfo, pin);

        // Emptying the field fires afterTextChanged again, but the empty text returns at the
        // length check above.
        activity.passcodeInput.setText("");

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.passcodeInput.getWindowToken(), 0);

        activity.flipper.showPrevious();

        activity.startCommand();
    }
}
