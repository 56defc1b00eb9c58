/*
 * Click listener for the forgotten-passcode link. It sets the activity's onPasscodePage flag to
 * true, then asks the parent activity to show alert 16.
 */
package com.tallenia.mms.activity;

import android.view.View;

import com.tallenia.mms.util.AppUtils;

final class TabStartPassForgotClickListener
        implements android.view.View.OnClickListener
{

    TabStartPassForgotClickListener(TabStartActivity parent)
    {
        activity = parent;
    }

    public final void onClick(View view)
    {
        activity.getApplicationContext();
        AppUtils.logDebug();
        activity.onPasscodePage = true;
        activity.showAlertDialog(16);
    }

    final TabStartActivity activity;
}
