/*
 * Alert dialog whose body is a layout inflated once in the constructor. onCreate installs that
 * view as content, and setMessage writes into its textView child. Because the view exists from
 * construction, setMessage works even before the dialog is shown; if the layout lacks that child,
 * the text is skipped.
 */
package com.tallenia.mms.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tallenia.mms.R;

public final class ProgressDialog extends AlertDialog {
    View view;

    public ProgressDialog(Activity owner) {
        super(owner);
        final LayoutInflater inflater = owner.getLayoutInflater();
        view = inflater.inflate(R.layout.progress_dialog, null);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }

    @Override
    public final void setMessage(CharSequence text) {
        final TextView tv = (TextView) view.findViewById(R.id.textView);
        if (tv != null) {
            tv.setText(text);
        }
    }

}
