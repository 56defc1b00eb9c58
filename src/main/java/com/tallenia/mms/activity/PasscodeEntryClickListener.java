/*
 * Moves the lock screen into passcode entry. It sets commandType to 1, which TabLockMessageHandler
 * reads to pick the passcode variants of its error dialogs. It then flips to the next view, clears
 * and focuses the input, resets the prompt and asks for the soft keyboard.
 */
package com.tallenia.mms.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;

final class PasscodeEntryClickListener implements
        View.OnClickListener {

    final TabLockActivity  activity;
    
    PasscodeEntryClickListener(TabLockActivity aTabLockActivity) {
        activity = aTabLockActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.getApplicationContext();
        AppUtils.log();
        activity.commandType = 1;
        /*
         * Switch to the passcode entry view.
         */
        activity.flipper.showNext();
        // Clearing the input keeps digits from an earlier attempt from carrying over into this
        // one.
        activity.passcodeInput.setText("");
        activity.passcodeInput.requestFocus();

        activity.passcodeMessage.setText(R.string.passcode_msg);
        // Show the keyboard for the passcode input.
        final InputMethodManager imm =
                (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field is focused first because showSoftInput targets the view that should receive
        // the typing.
        imm.showSoftInput(activity.passcodeInput,
                InputMethodManager.SHOW_IMPLICIT);
    }

}
