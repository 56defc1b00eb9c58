/*
 * Runnable that shows the toast passed to its constructor each time run is called, on whatever
 * thread or handler executes it.
 */
package com.tallenia.mms.activity;

import android.widget.Toast;

final class SplashToastRunnable implements Runnable {

    final SplashActivity  activity;
    final Toast toast;

    SplashToastRunnable(SplashActivity activity, Toast toast) {
        this.activity = activity;
        this.toast = toast;
    }

    @Override
    public final void run() {
        toast.show();
    }

}
