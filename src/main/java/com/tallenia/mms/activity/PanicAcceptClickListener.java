/*
 * A dialog button handler on the panic tab that does nothing when clicked, so pressing it only
 * closes the dialog, as Android alert dialogs do by default.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class PanicAcceptClickListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }

    PanicAcceptClickListener(TabPanicActivity tabPanicActivity)
    {
        activity = tabPanicActivity;
    }

    final TabPanicActivity activity;
}
