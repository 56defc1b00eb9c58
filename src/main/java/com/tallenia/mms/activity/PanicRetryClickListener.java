package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Same call as the close and dismiss listeners: handleDialogButton with false.
 */
final class PanicRetryClickListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.handleDialogButton(false);
    }

    PanicRetryClickListener(TabPanicActivity tabpanicactivity)
    {
        activity = tabpanicactivity;
    }

    final TabPanicActivity activity;
}
