package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Calls handleDialogButton(false), matching the close and retry listeners of the panic tab.
 */
final class PanicDismissClickListener2
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.handleDialogButton(false);
    }

    PanicDismissClickListener2(TabPanicActivity tabpanicactivity)
    {
        activity = tabpanicactivity;
    }

    final TabPanicActivity activity;
}
