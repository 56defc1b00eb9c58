/*
 * Handler callback for the splash screen: any message, whatever its contents, leads to
 * SplashActivity.triggerNext. Returning true marks the message as handled, so the Handler's own
 * handleMessage is not called.
 */
package com.tallenia.mms.activity;

import android.os.Handler;
import android.os.Message;

import com.tallenia.mms.util.AppUtils;

final class SplashErrorHandler implements Handler.Callback {

    final SplashActivity  activity;
    
    SplashErrorHandler(SplashActivity aSplashActivity) {
        activity = aSplashActivity;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        
        new StringBuilder("START:errorCode=").append(activity.statusCode);
        activity.getApplicationContext();
        AppUtils.log();
        SplashActivity.triggerNext();
        return true;        
    }    
}
