/*
 * Dialog button listener for the PIN error alert whose onClick is empty, so pressing OK starts no
 * action in the activity.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class TabStartPinErrorOkClickListener
        implements DialogInterface.OnClickListener
{

    TabStartPinErrorOkClickListener(TabStartActivity parent)
    {
        activity = parent;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
    }

    final TabStartActivity activity;
}
