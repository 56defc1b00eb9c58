package com.tallenia.mms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**NW変更の応答待ちリスナ*/
final class NetworkChangeReceiver extends BroadcastReceiver {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor
     * @param parent 親
     */
    NetworkChangeReceiver(LoginActivity parent) {
        // Kept for onReceive, which only calls markOverlapHandled. The received intent's contents
        // are never read.
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // ネットワークの接続状況を反映
        LoginActivity.markOverlapHandled(this.parent);
    }

}
