package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Empty handler: pressing the button only lets the AlertDialog dismiss itself.
 */
final class PanicAcceptClickListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

    PanicAcceptClickListener(TabPanicActivity tabpanicactivity)
    {
        activity = tabpanicactivity;
    }

    final TabPanicActivity activity;
}
