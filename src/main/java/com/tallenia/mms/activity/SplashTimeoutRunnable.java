/*
 * Task that hands processBasicIntegrityResult the fixed text "response time: null, " in place of a
 * measured round trip.
 */
package com.tallenia.mms.activity;

final class SplashTimeoutRunnable implements
        Runnable {

    final SplashActivity activity;
    
    SplashTimeoutRunnable(SplashActivity aSplashActivity) {
        activity = aSplashActivity;       
    }

    @Override
    public final void run() {

        activity.processBasicIntegrityResult("response time: null, ");
    }
}
