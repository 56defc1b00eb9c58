/*
 * Keeps the login screen's clear buttons and hint labels in step with the two input fields. On any
 * text change it reads both the id and the password field from the activity, not only the one that
 * changed, so a single watcher can serve both. A field with text shows its clear button and hides
 * its hint, and an empty field does the reverse.
 */
package com.tallenia.mms.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.tallenia.mms.R;

public final class LoginFieldWatcher implements TextWatcher {

    final LoginActivity  activity;

    public LoginFieldWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start,
            int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {
        // tool tip
        TextView textIdInfoMessage = (TextView) activity.findViewById(R.id.textIdInfo);
        TextView textPassInfoMessage = (TextView) activity.findViewById(R.id.textPassInfo);

        // show toolTip
        if (activity.idField.getText().length() > 0){
            activity.clearIdButton.setVisibility(View.VISIBLE);
            textIdInfoMessage.setVisibility(View.INVISIBLE);
        } else {
            activity.clearIdButton.setVisibility(View.INVISIBLE);
            textIdInfoMessage.setVisibility(View.VISIBLE);
        }
        // show toolTip
        if (activity.passField.getText().length() > 0){
            activity.clearPassButton.setVisibility(View.VISIBLE);
            textPassInfoMessage.setVisibility(View.INVISIBLE);
        } else {
            activity.clearPassButton.setVisibility(View.INVISIBLE);
            textPassInfoMessage.setVisibility(View.VISIBLE);
        }
    }

}
