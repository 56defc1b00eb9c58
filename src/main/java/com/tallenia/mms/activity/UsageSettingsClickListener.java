/*
 * Dialog button listener that opens the system settings screen where usage access is granted to
 * apps.
 */
package com.tallenia.mms.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**App使用確認設定処理*/
final class UsageSettingsClickListener implements DialogInterface.OnClickListener {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor.
     * @param parent 親
     */
    UsageSettingsClickListener(LoginActivity parent) {
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // ACTION_USAGE_ACCESS_SETTINGS is the platform action for that screen. The intent names no
        // package, so the screen opens on its general list.
        Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
        this.parent.startActivity(intent);
    }

}
