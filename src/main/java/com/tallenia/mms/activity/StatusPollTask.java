/*
 * Polls the owning RemoteCommandTask's command status on its Timer thread until the command
 * completes, the tracking ID is gone, or too many queries return nothing. It reads and writes the
 * owner's trackingId, pollResult, retryCount and pollTimer directly, and reports the end to the UI
 * through the owner's mHandlerFinish as empty message 0.
 */
package com.tallenia.mms.activity;

import com.tallenia.mms.util.AppUtils;

import java.util.TimerTask;

/**
 * タイマータスク
 * 双方向通信の指令状態を確認するためポーリング処理を行う
 */
final class StatusPollTask extends TimerTask {
    /** 最大リトライ回数 */
    private static final int MAX_RETRY_COUNT = 5;

    /**
     * 親タスク
     */
    final RemoteCommandTask owner;

    /**
     * コンストラクタ
     *
     * @param owner owner
     */
    StatusPollTask(final RemoteCommandTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Each run makes one queryStatus call. A "0" result neither counts a retry nor stops
        // polling. Example: starting from retryCount 0, five null results raise it to 5, and the
        // sixth gives up.
        owner.activity.getApplicationContext();
        AppUtils.logDebug();

        // 追跡IDがない場合タイマーをとめる
        if (owner.trackingId == null) {
            // A null trackingId stops the timer without sending any message to mHandlerFinish.
            if (owner.pollTimer != null) {
                owner.activity.getApplicationContext();
                AppUtils.logDebug();
                owner.pollTimer.cancel();
                owner.pollTimer.purge();
                owner.pollTimer = null;
            }
            return;
        }

        // コマンド状態を確認
        if (owner.queryStatus()) {
            // Clearing trackingId before anything else means onCancelled will not save a finished
            // command.
            owner.trackingId = null;

            // タイマー停止
            if (owner.pollTimer != null) {
                owner.activity.getApplicationContext();
                AppUtils.logDebug();
                owner.pollTimer.cancel();
                owner.pollTimer.purge();
                owner.pollTimer = null;
            }

            owner.mHandlerFinish.sendEmptyMessage(0);

        } else if (owner.pollResult == null) {
            if (owner.retryCount < MAX_RETRY_COUNT) {
                owner.retryCount++;
            } else {
                // Giving up sends the same message 0 as a finished command; pollResult is null
                // here, unlike on success.
                owner.retryCount = 0;
                owner.trackingId = null;
                // タイマー停止
                if (owner.pollTimer != null) {
                    owner.activity.getApplicationContext();
                    AppUtils.logDebug();
                    owner.pollTimer.cancel();
                    owner.pollTimer.purge();
                    owner.pollTimer = null;
                }

                owner.mHandlerFinish.sendEmptyMessage(0);
            }
        }

    }
}
