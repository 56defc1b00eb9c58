package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Passes false to handleDialogButton, as the retry and dismiss listeners here do.
 */
final class PanicCloseClickListener2
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.handleDialogButton(false);
    }

    PanicCloseClickListener2(TabPanicActivity tabpanicactivity)
    {
        activity = tabpanicactivity;
    }

    final TabPanicActivity activity;
}
