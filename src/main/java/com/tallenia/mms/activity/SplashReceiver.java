/*
 * Broadcast receiver that forwards every received intent to the splash activity's handleBroadcast,
 * without reading the intent's action or extras.
 */
package com.tallenia.mms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SplashReceiver extends BroadcastReceiver {

    final SplashActivity  activity;

    SplashReceiver(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.handleBroadcast();
    }

}
