package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that logs out and leaves, whichever button was pressed.
 */
final class TabStartConfirmClickListener
        implements DialogInterface.OnClickListener
{

    TabStartConfirmClickListener(TabStartActivity parent)
    {
        activity = parent;
    }

    public final void onClick(DialogInterface dialog, int whichButton)
    {
        activity.logout(true);
    }

    final TabStartActivity activity;
}
