/*
 * A panic-tab dialog button listener with an empty onClick; the button dismisses its dialog and
 * triggers no other action.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class PanicCancelClickListener 
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }

    PanicCancelClickListener(TabPanicActivity tabPanicActivity)
    {
        activity = tabPanicActivity;
    }

    final TabPanicActivity activity;
}
