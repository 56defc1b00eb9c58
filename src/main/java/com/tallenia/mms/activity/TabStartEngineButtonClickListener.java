/*
 * Click listener for the engine button. It cancels any running status check, hides the engine
 * message, then branches on engineOn. With the engine on it starts the command thread directly.
 * Otherwise it flips to the passcode page, clears and focuses the passcode field, sets the engine
 * prompt and raises the soft keyboard.
 */
package com.tallenia.mms.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;

final class TabStartEngineButtonClickListener
        implements android.view.View.OnClickListener
{

    TabStartEngineButtonClickListener(TabStartActivity parent)
    {
        activity = parent;
    }

    public final void onClick(View view)
    {
        activity.getApplicationContext();
        AppUtils.logDebug();
        activity.cancelStatusCheck();
        activity.engineMsg.setVisibility(View.INVISIBLE);
        if (activity.engineOn) {
            activity.startCommandThread();
        } else {
            activity.engineFlipper.showNext();
            activity.passcodeField.setText("");
            activity.passcodeField.requestFocus();
            activity.passcodeMsg.setText(R.string.passcode_msg_engine);
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE, so this cast yields the
            // InputMethodManager.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
            imm.showSoftInput(activity.passcodeField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    final TabStartActivity activity;
}
