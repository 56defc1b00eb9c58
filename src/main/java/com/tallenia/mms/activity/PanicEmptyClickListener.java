/*
 * Empty click handler for a panic-tab dialog button; the click only closes the dialog, with no
 * other effect.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class PanicEmptyClickListener 
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }

    PanicEmptyClickListener(TabPanicActivity tabPanicActivity)
    {
        activity = tabPanicActivity;
    }

    final TabPanicActivity activity;
}
