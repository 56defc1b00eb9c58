/*
 * Dialog button listener for the network error alert whose onClick is empty, so pressing OK starts
 * no action in the activity.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;

final class TabStartNetworkErrorOkClickListener
        implements DialogInterface.OnClickListener
{

    TabStartNetworkErrorOkClickListener(TabStartActivity parent)
    {
        activity = parent;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
    }

    final TabStartActivity activity;
}
