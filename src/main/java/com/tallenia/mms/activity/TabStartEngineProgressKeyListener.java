/*
 * Key listener for the engine progress dialog. It returns true only for KEYCODE_SEARCH; every
 * other key returns false and is left to the dialog's normal processing.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class TabStartEngineProgressKeyListener
        implements DialogInterface.OnKeyListener
{

    TabStartEngineProgressKeyListener(TabStartActivity parent)
    {
        activity = parent;
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent)
    {
        // consume the search key
        boolean flag = false;
        if (KeyEvent.KEYCODE_SEARCH == keyCode)
            flag = true;
        return flag;
    }

    final TabStartActivity activity;
}
