/*
 * Panic-tab dialog button listener whose onClick has no body, so clicking only lets the dialog
 * close.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class PanicInfoClickListener 
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }

    PanicInfoClickListener(TabPanicActivity tabPanicActivity)
    {
        activity = tabPanicActivity;
    }

    final TabPanicActivity activity;
}
