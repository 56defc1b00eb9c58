package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Same call as the user-not-found and auth-expired listeners: logout with false.
 */
final class PanicRetryClickListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.logout(false);
    }

    PanicRetryClickListener(TabPanicActivity tabPanicActivity)
    {
        activity = tabPanicActivity;
    }

    final TabPanicActivity activity;
}
