/*
 * Runnable that lowers the RemoteCommandTask's remainingSeconds once per second by reposting
 * itself on countdownHandler, and calls cancelCountdown when the count reaches 0.
 */
package com.tallenia.mms.activity;

/**リモートコマンドのタイムアウトカウンター*/
final class TimeoutTicker implements Runnable {

    /**Outer Class*/
    final RemoteCommandTask parent;


    /** Constructor.
     * @param task コマンド実行タスク
     */
    TimeoutTicker(RemoteCommandTask task) {
        this.parent = task;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // The count stops only at exactly 1. A count that starts at 0 or below keeps falling and
        // reposting.
        if (this.parent.remainingSeconds == 1) {
            this.parent.remainingSeconds--;
            this .parent.cancelCountdown();
            return;
        } else {
            this.parent.remainingSeconds--;
            this.parent.countdownHandler.postDelayed(this, 1000);
        }
    }

}
