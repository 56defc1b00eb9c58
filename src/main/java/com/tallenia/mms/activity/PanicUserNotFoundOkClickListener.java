package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Passes false to logout, as the phone-ID error and auth-expired listeners here do.
 */
final class PanicUserNotFoundOkClickListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.logout(false);
    }

    PanicUserNotFoundOkClickListener(TabPanicActivity tabPanicActivity)
    {
        activity = tabPanicActivity;
    }

    final TabPanicActivity activity;
}
