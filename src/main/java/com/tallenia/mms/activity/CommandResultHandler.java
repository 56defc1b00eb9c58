/*
 * Handles the message that ends a remote command run. It first stops the RemoteCommandTask's poll
 * timer. It then maps the polled result code, and for CMR-0003 the static factor code in
 * VehicleApi, to an alert dialog on the task's activity. Some codes release the keep-screen-on
 * state and return at once, so no reload starts. All other paths go on to build and start a
 * CarInfoLoadTask whose load type and handler depend on commandType, passing a success flag that
 * is true only for result "1".
 */
package com.tallenia.mms.activity;

import android.os.Handler;
import android.os.Message;

import com.tallenia.mms.net.VehicleApi;
import com.tallenia.mms.util.AppUtils;

/**コマンド結果ハンドラ*/
final class CommandResultHandler implements Handler.Callback {

    /**Outer Class*/
    final RemoteCommandTask parent;

    /**
     * Constructor
     * @param cmdTask コマンド実行タスク
     */
    CommandResultHandler(RemoteCommandTask cmdTask) {
        this.parent = cmdTask;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public final boolean handleMessage(final Message recv) {
        this.parent.activity.getApplicationContext();
        AppUtils.debugLog();
        // タイマーをリセット
        if (this.parent.pollTimer != null) {
            this.parent.activity.getApplicationContext();
            AppUtils.debugLog();
            // Cancel stops the timer's scheduled work and purge drops it from the timer's queue;
            // nulling the field makes a repeat call of this handler skip the block.
            this.parent.pollTimer.cancel();
            this.parent.pollTimer.purge();
            this.parent.pollTimer = null;
        }
        // Only the result "1" sets this. It goes to CarInfoLoadTask below, so a reload after an
        // error code or a missing code always gets false.
        boolean running = false;
        // コマンド種別10以外の場合の結果コード判定
        if (this.parent.commandType != 10) {

            // A null result skips all code matching and shows dialog 23 in the else at the end of
            // this branch, but still reaches the reload.
            if (this.parent.pollResult != null) {
                StringBuilder sbuf = new StringBuilder();
                sbuf.append("commandRsultCd=").append(this.parent.pollResult);
                this.parent.activity.getApplicationContext();
                AppUtils.debugLog();

                // Codes are compared as exact strings, so a code that is not listed, or is written
                // with other case or spacing, ends in the final else, where commandType picks the
                // dialog.
                if (this.parent.pollResult.equals("1")) {
                    // 処理成功
                    running = true;
                } else if (this.parent.pollResult.equals("APP-0007")
                        || this.parent.pollResult.equals("APA-0009")
                        || this.parent.pollResult.equals("APA-0030")) {
                    // This group, like the APA-0011, APA-0002 and 9999/APA-0028 groups, releases
                    // the keep-screen-on state and returns early, so no car info reload follows.
                    this.parent.releaseKeepScreenOn();
                    this.parent.activity.showAlertDialog(11);
                    return true;
                } else if (this.parent.pollResult.equals("APA-0011")) {
                    this.parent.releaseKeepScreenOn();
                    this.parent.activity.showAlertDialog(13);
                    return true;
                } else if (this.parent.pollResult.equals("CMA-0029")
                        || this.parent.pollResult.equals("CMA-0035")
                        || this.parent.pollResult.equals("SYS-0002")) {
                    // Here the dialog is shown without releasing the screen, and control falls
                    // through to the reload below. Every CMA and CMR branch does the same.
                    this.parent.activity.showAlertDialog(61);
                } else if (this.parent.pollResult.equals("APA-0002")) {
                    this.parent.releaseKeepScreenOn();
                    this.parent.activity.showAlertDialog(12);
                    return true;
                } else if (this.parent.pollResult.equals("9999")
                        || this.parent.pollResult.equals("APA-0028")) {
                    this.parent.releaseKeepScreenOn();
                    // Both codes of this group return inside this if, so APA-0028 always gives 42
                    // and 9999 always gives 99.
                    if (this.parent.pollResult.equals("APA-0028")) {
                        this.parent.activity.showAlertDialog(42);
                        return true;
                    } else if (this.parent.pollResult.equals("9999")) {
                        this.parent.activity.showAlertDialog(99);
                        return true;
                    }

                    if (this.parent.commandType == 2) {
                        this.parent.activity.showAlertDialog(32);
                    } else if (this.parent.commandType == 1) {
                        this.parent.activity.showAlertDialog(24);
                    }
                    return true;
                } else if (this.parent.pollResult.equals("CMA-0016")) {
                    // For CMA-0016 only commandType 2 gets a dialog. Other types reload with no
                    // message.
                    if (this.parent.commandType == 2) {
                        this.parent.activity.showAlertDialog(60);
                    }
                } else if (this.parent.pollResult.equals("CMA-0040")) {
                    this.parent.activity.showAlertDialog(62);
                } else if (this.parent.pollResult.equals("CMA-0041")) {
                    this.parent.activity.showAlertDialog(63);
                } else if (this.parent.pollResult.equals("CMA-0042")) {
                    this.parent.activity.showAlertDialog(64);
                } else if (this.parent.pollResult.equals("CMA-0044")) {
                    this.parent.activity.showAlertDialog(65);
                } else if (this.parent.pollResult.equals("CMA-0051")) {
                    this.parent.activity.showAlertDialog(70);
                } else if (this.parent.pollResult.equals("CMA-0046")) {
                    this.parent.activity.showAlertDialog(66);
                } else if (this.parent.pollResult.equals("CMA-0049")) {
                    this.parent.activity.showAlertDialog(68);
                } else if (this.parent.pollResult.equals("CMR-0002")) {
                    // CMR-0002 shows 72 for type 2 and 71 for type 1. Any other type shows nothing
                    // and still reloads.
                    if (this.parent.commandType == 2) {
                        this.parent.activity.showAlertDialog(72);
                    } else if (this.parent.commandType == 1) {
                        this.parent.activity.showAlertDialog(71);
                    }
                } else if (this.parent.pollResult.equals("CMR-0003")) {
                    if (this.parent.commandType == 2) {
                    	// The choice reads the static VehicleApi.lastFactorialCode, so it must
                    	// already hold this command's factor code when the handler runs. For type
                    	// 2 only "0F" gets its own dialog (125); anything else gives 32.
                    	if (VehicleApi.lastFactorialCode.equals("0F")) {
                            this.parent.activity.showAlertDialog(125);
                    	} else {
	                        this.parent.activity.showAlertDialog(32);
                    	}
                    } else if (this.parent.commandType == 1) {
                        // CMR-0003の場合、lastFactorialCodeを確認して、
                        // 要因に応じたアラートを表示
                        if (VehicleApi.lastFactorialCode
                                .equals("26")) {
                            // Type 1 gives factor codes 26, 27, 28, 29, 47, 3A, 45 and 0F each
                            // their own dialog. For example, "27" shows 77, after which the reload
                            // below runs with load type 2 and running false.
                            this.parent.activity.showAlertDialog(76);
                        } else if (VehicleApi.lastFactorialCode
                                .equals("27")) {
                            this.parent.activity.showAlertDialog(77);
                        } else if (VehicleApi.lastFactorialCode
                                .equals("28")) {
                            this.parent.activity.showAlertDialog(78);
                        } else if (VehicleApi.lastFactorialCode
                                .equals("29")) {
                            this.parent.activity.showAlertDialog(79);
                        } else if (VehicleApi.lastFactorialCode
                                .equals("47")) {
                            this.parent.activity.showAlertDialog(121);
                        } else if (VehicleApi.lastFactorialCode
                                .equals("3A")) {
                            this.parent.activity.showAlertDialog(122);
                        } else if (VehicleApi.lastFactorialCode
                                .equals("45")) {
                            this.parent.activity.showAlertDialog(123);
                        } else if (VehicleApi.lastFactorialCode
                        		.equals("0F")) {
	                        this.parent.activity.showAlertDialog(124);
	                } else {
                            // その他の要因
                            this.parent.activity.showAlertDialog(24);

                        }
                    }
                } else {
                    // その他の結果コード
                    if (this.parent.commandType == 0) {
                        // For unlisted codes, type 0 gets 28, type 2 gets 32 and type 1 gets 24.
                        // Type 0 then reaches the final else of the reload choice and ends without
                        // a reload.
                        this.parent.activity.showAlertDialog(28);
                    } else if (this.parent.commandType == 2) {

                	this.parent.activity.showAlertDialog(32);
                    } else if (this.parent.commandType == 1) {
                        this.parent.activity.showAlertDialog(24);
                    }
                }
            } else {
                // 結果コードなし
                this.parent.activity.showAlertDialog(23);
            }
        } else {
            // commandType 10 has its own dialog table. The early-return codes match the branch
            // above, but the codes that fall through map to 134 to 137. Any unmatched code,
            // including CMR-0003 with a factor code other than "0F", gives 133.
            if (this.parent.pollResult != null) {
                StringBuilder sbuf = new StringBuilder();
                sbuf.append("commandRsultCd=").append(this.parent.pollResult);
                this.parent.activity.getApplicationContext();
                AppUtils.debugLog();

                if (this.parent.pollResult.equals("1")) {
                    // 処理成功
                    running = true;
                } else if (this.parent.pollResult.equals("APP-0007")
                        || this.parent.pollResult.equals("APA-0009")
                        || this.parent.pollResult.equals("APA-0030")) {
                    this.parent.releaseKeepScreenOn();
                    this.parent.activity.showAlertDialog(11);
                    return true;
                } else if (this.parent.pollResult.equals("APA-0011")) {
                    this.parent.releaseKeepScreenOn();
                    this.parent.activity.showAlertDialog(13);
                    return true;
                } else if (this.parent.pollResult.equals("CMA-0029")
                        || this.parent.pollResult.equals("CMA-0035")
                        || this.parent.pollResult.equals("SYS-0002")) {
                    // Where the branch above shows 61 for these three codes, type 10 shows 134 and
                    // then goes on to the load type 17 reload.
                    this.parent.activity.showAlertDialog(134);
                } else if (this.parent.pollResult.equals("APA-0002")) {
                    this.parent.releaseKeepScreenOn();
                    this.parent.activity.showAlertDialog(12);
                    return true;
                } else if (this.parent.pollResult.equals("9999")) {
                    this.parent.releaseKeepScreenOn();
                    this.parent.activity.showAlertDialog(99);
                    return true;
                } else if (this.parent.pollResult.equals("CMA-0057")) {
                    this.parent.activity.showAlertDialog(135);
                } else if (this.parent.pollResult.equals("CMR-0002")) {
                    this.parent.activity.showAlertDialog(136);
                } else if (this.parent.pollResult.equals("CMR-0003")) {
                    // CMR-0003の場合、lastFactorialCodeを確認して、
                    // 要因に応じたアラートを表示
                    if (VehicleApi.lastFactorialCode.equals("0F")) {
                        this.parent.activity.showAlertDialog(137);
                    } else {
                        // その他の要因
                        this.parent.activity.showAlertDialog(133);
                    }

                } else {
                    // その他の結果コード
                    this.parent.activity.showAlertDialog(133);
                }
            } else {
                // 結果コードなし
                this.parent.activity.showAlertDialog(23);
            }
        }

        // コマンド種別に応じてクルマ情報を再読み込み
        if (this.parent.commandType == 1) {
            // Type 1 reloads with load type 2 and callbackHandler, type 2 with 16 and
            // callbackHandler, and type 10 with 17 and resultHandler. The task is stored in
            // parent.callback before it is started.
            this.parent.callback = new CarInfoLoadTask(this.parent.activity,
                    2,
                    this.parent.callbackHandler, running,
                    this.parent.signalLevels);
        } else if (this.parent.commandType == 2) {
            this.parent.callback = new CarInfoLoadTask(this.parent.activity,
                    16,
                    this.parent.callbackHandler, running,
                    this.parent.signalLevels);
        } else if (this.parent.commandType == 10) {
            this.parent.callback = new CarInfoLoadTask(this.parent.activity,
                    17,
                    this.parent.resultHandler, running,
                    this.parent.signalLevels);
        } else {
            // それ以外のコマンドタイプは終了
            return true;
        }
        // The task is started with an empty Integer array, so it receives no parameters. Returning
        // true marks the message as handled on every path.
        this.parent.callback.execute(new Integer[0]);
        return true;
    }

}
