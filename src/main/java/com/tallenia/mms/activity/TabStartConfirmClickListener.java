package com.tallenia.mms.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that re-enables the parent's engine buttons, whichever button was pressed.
 */
final class TabStartConfirmClickListener
        implements DialogInterface.OnClickListener
{

    TabStartConfirmClickListener(TabStartActivity parent)
    {
        activity = parent;
    }

    public final void onClick(DialogInterface param, int whichButton)
    {
        activity.updateEngineButtons(true);
    }

    final TabStartActivity activity;
}
