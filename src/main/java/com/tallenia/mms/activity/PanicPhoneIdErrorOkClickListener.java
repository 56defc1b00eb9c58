package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Same call as the user-not-found and auth-expired listeners: handleDialogButton with false.
 */
final class PanicPhoneIdErrorOkClickListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.handleDialogButton(false);
    }

    PanicPhoneIdErrorOkClickListener(TabPanicActivity tabpanicactivity)
    {
        activity = tabpanicactivity;
    }

    final TabPanicActivity activity;
}
