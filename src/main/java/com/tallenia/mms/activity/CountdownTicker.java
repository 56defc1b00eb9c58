/*
 * Runnable that lowers remainingTime on the RemoteCommandTask once per second by reposting itself
 * on the task's handler, and refreshes the countdown view on each run. It stops as soon as the
 * app's session flag is set. When the count goes from 1 to 0, it cancels the deferred task, resets
 * the display, and starts a RemoteStatusTask unless the Wi-Fi-checked flag is set.
 */
package com.tallenia.mms.activity;

/**次回リモートステータス問い合わせまでのカウントダウン*/
final class CountdownTicker implements Runnable {

    /**Outer Class*/
    final RemoteCommandTask parent;

    /**表示更新時に渡すフラグ*/
    final boolean refresh;


    /** Constructor.
     * @param task コマンド実行タスク
     * @param refresh 表示更新時に渡すフラグ
     */
    CountdownTicker(RemoteCommandTask task, boolean refresh) {
        this.parent = task;
        this.refresh = refresh;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // 停止状態の場合は何もしない
        if (this.parent.app.getSessionActive()) {
            // removeCallbacks drops any pending repost of this runnable, so the countdown stays
            // stopped until something posts it again.
            this.parent.handler.removeCallbacks(this);
            return;
        }

        // Example: starting at 3, the runs go 3 to 2 and 2 to 1, each with a repost. Then 1 to 0
        // starts the status query and posts nothing more.
        if (this.parent.remainingTime == 1) {
            this.parent.remainingTime--;
            // タイマーは中止
            this.parent.handler.removeCallbacks(this.parent.deferredTask);
            this.parent.resetRemainingDisplay();
            // 二重コール防止
            if (!this.parent.app.getWifiChecked()) {
                // リモートステータス問い合わせ開始
                new RemoteStatusTask(this.parent.activity,
                        13, true,
                        null, this.parent.signalLevels).execute(new String[0]);
                this.parent.app.setUpdateNeeded(true);
            }
        } else {
            // カウントのみ
            this.parent.remainingTime--;
            this.parent.handler.postDelayed(this, 1000);
        }
        // 画面上のカウント表示を更新
        this.parent.updateRemainTimeView(this.refresh);
    }


}
