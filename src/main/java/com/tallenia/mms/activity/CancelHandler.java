package com.tallenia.mms.activity;

import android.os.Handler;
import android.os.Message;

import com.tallenia.mms.util.AppUtils;

/**クルマ情報再読み込み後ハンドラ*/
final class CancelHandler implements Handler.Callback {

    /**Outer Class*/
    final RemoteCommandTask parent;


    /** Constructor.
     * @param cmdTask コマンド実行タスク
     */
    CancelHandler(RemoteCommandTask cmdTask) {
        this.parent = cmdTask;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public final boolean handleMessage(final Message recv) {
        // Runs after the car info reload. It lets the screen sleep, clears the session flag,
        // restarts the countdown, then refreshes the status views.
        this.parent.activity.getApplicationContext();
        AppUtils.debugLog();
        // 常時点灯を解除
        this.parent.releaseKeepScreenOn();
        this.parent.app.setSessionActive(false);
        this.parent.startCountdown();
        this.parent.refreshStatusViews();
        return true;
    }


}
