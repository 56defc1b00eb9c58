package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * No action is taken; the AlertDialog itself closes when this button is pressed.
 */
final class PanicUnavailableOkClickListener 
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }

    PanicUnavailableOkClickListener(TabPanicActivity tabPanicActivity)
    {
        activity = tabPanicActivity;
    }

    final TabPanicActivity activity;
}
