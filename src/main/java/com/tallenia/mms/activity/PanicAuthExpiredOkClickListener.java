package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Calls handleDialogButton(false), matching the user-not-found and phone-ID error listeners here.
 */
final class PanicAuthExpiredOkClickListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.handleDialogButton(false);
    }

    PanicAuthExpiredOkClickListener(TabPanicActivity tabpanicactivity)
    {
        activity = tabpanicactivity;
    }

    final TabPanicActivity activity;
}
