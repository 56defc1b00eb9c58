/*
 * A dialog click handler tied to one TabPanicActivity; a click on any button, whatever its index,
 * ends the session through that activity's logout method.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Calls logout(false), matching the user-not-found and phone-ID error listeners here.
 */
final class PanicAuthExpiredOkClickListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.logout(false);
    }

    PanicAuthExpiredOkClickListener(TabPanicActivity tabPanicActivity)
    {
        activity = tabPanicActivity;
    }

    final TabPanicActivity activity;
}
