/*
 * Sends one remote vehicle command on a background thread, then polls until the command completes.
 * onPreExecute runs on the UI thread: it loads the shared preferences and auth info, creates the
 * two Handlers, keeps the screen on and shows a dialog. doInBackground sends the command through
 * runCommand and executeCommand, which set trackingId and errorCode. onPostExecute then either
 * maps errorCode to an alert dialog and refreshes the status views, or starts a Timer whose
 * StatusPollTask calls queryStatus. trackingId, retryCount, pollResult and pollTimer are shared
 * with StatusPollTask across threads, and onCancelled saves an unfinished trackingId so a later
 * task built with startMode true can resume polling it.
 */
package com.tallenia.mms.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tallenia.mms.R;
import com.tallenia.mms.net.RemoteHelper;
import com.tallenia.mms.net.VehicleApi;
import com.tallenia.mms.util.AppUtils;
import com.tallenia.mms.util.SettingsStore;

import java.util.Date;
import java.util.Timer;

/**
 * AsyncTask for sending remote commands
 */
public final class RemoteCommandTask extends AsyncTask {
    /** Defroster Status Check: Refresh Interval(ms) */
    private static final long REFRESH_INTERVAL_MSEC = 1000;
    /** コマンド種別: 状態更新 */
    private static final int COMMAND_UPDATE_RESOURCES = 10;
    /** 車両状態の有効期間(ms) */
    private static final long COMMAND_ORDER_SEPARATION_TIMEOUT = 180000L;
    /** 残り時間表示を行わない値 */
    private static final int POLLING_INTERVAL_DEFAULT = 3600;
    /** Progress Dialog */
    private boolean showProgress;
    /** Command Type */
    int commandType;
    /** Auth Info */
    private String mAuthInfo;
    /** Callback Object */
    public CarInfoLoadTask callback;
    /** 追加 期限超過用ハンドラ */
    Handler countdownHandler;
    /** リトライ回数カウンタ */
    int retryCount;
    /** コマンド送信結果 */
    private String errorCode;
    /**
     * ロックオブジェクト<p>
     * 複数のコマンド呼び出しの排他制御用
     */
    private Object mLock = new Object();
    /**
     * 残り秒数
     */
    int remainingSeconds;
    /**
     * 保存していた追跡IDで再開する場合にtrue
     */
    private boolean mStartMode = false;
    /**
     * {@link AppBean}
     */
    AppBean app;
    /**
     * 残り時間
     */
    int remainingTime;
    /**
     * 暗号化値
     */
    private String mPassword = "";
    /**
     * アクターとなるアクティビティ
     */
    final BaseActivity activity;
    /**
     * 追跡ID
     */
    String trackingId;
    /**
     * 状態
     **/
    String pollResult;
    /**
     * 更新完了通知用ハンドラ
     **/
    Handler resultHandler;
    /**
     * 残り時計用ハンドラ
     */
    Handler handler;
    /**
     * 状態監視用タイマー
     **/
    public Timer pollTimer = null;
    /**
     * task for timer, stored for canceling.
     */
    private Runnable mTimerTask;
    /**
     * task for remain time, stored for canceling.
     */
    Runnable deferredTask;
    /**
     * finishハンドラ
     */
    Handler mHandlerFinish = new Handler(new CommandResultHandler(this));
    /**
     * クルマ情報再読み込み完了ハンドラ
     */
    Handler callbackHandler = new Handler(new CancelHandler(this));
    /**
     * 指定されたテキストビュー（エンジン状態残り時間）
     */
    TextView remainTimeView;
    /** テキストビュー（エンジン状態） */
    private TextView engineStatusView;
    /** テキストビュー（デフォッガ状態） */
    private TextView defoggerStatusView;
    /** 車両の中のすべてまたはいくつかの車両に対して操作する */
    int[] signalLevels;
    /** 共有設定 */
    private SharedPreferences prefs;

    /**
     * コンストラクタ
     *
     * @param activity    Activityクラス
     * @param commandType コマンドタイプ
     * @param startMode   trueの場合、保存していた追跡IDを使用する
     * @param signalLevels signal readings collected for the logs
     */
    public RemoteCommandTask(BaseActivity activity, int commandType, boolean startMode,
                             int[] signalLevels) {
        // Builds a task with a progress dialog and looks up the engine, remaining-time and
        // defogger views, which refreshStatusViews and resetStatusViews write to. prefs, handler
        // and countdownHandler stay null until onPreExecute, so the status and countdown methods
        // that read them need onPreExecute to have run first.
        activity.getApplicationContext();
        AppUtils.logDebug();
        this.activity = activity;
        this.commandType = commandType;
        this.mStartMode = startMode;
        this.signalLevels = signalLevels;
        this.showProgress = true;
        this.app = (AppBean) this.activity.getApplication();
        this.engineStatusView = (TextView) activity.findViewById(R.id.textViewEngine);
        this.remainTimeView = (TextView) activity.findViewById(R.id.textRemainTime);
        this.defoggerStatusView = (TextView) activity.findViewById(R.id.textViewDefogger);
    }

    /**
     * コンストラクタ
     *
     * @param activity    Activityクラス
     * @param startMode   trueの場合、保存していた追跡IDを使用する
     * @param signalLevels signal readings collected for the logs
     * @param resultHandler    resultHandler
     */
    public RemoteCommandTask(BaseActivity activity, boolean startMode, int[] signalLevels, Handler resultHandler) {
        // Builds a silent resource-update task with no progress dialog and no status views. Only
        // this constructor sets resultHandler, and a send error is reported to it as empty message 0.
        activity.getApplicationContext();
        AppUtils.logDebug();
        this.activity = activity;
        this.commandType = COMMAND_UPDATE_RESOURCES;
        this.mStartMode = startMode;
        this.signalLevels = signalLevels;
        // With showProgress false, onPreExecute and releaseKeepScreenOn use dialog id 104 instead
        // of 105. onCancelled also leaves the remaining-time view alone, and onPostExecute skips
        // startCountdown and refreshStatusViews, which need views this constructor never looks up.
        this.showProgress = false;
        this.resultHandler = resultHandler;
        this.app = (AppBean) this.activity.getApplication();
    }

    /**
     * ポーリング間隔
     */
    private static final int TIMER_PERIOD = 2 * 1000;

    /**
     * タイマー設定
     *
     * @param delay
     */
    private void startPolling(final long delay) {
        // Creates a daemon Timer, so it does not keep the process alive. Timer.schedule with a
        // period repeats with fixed delay: with delay 5000, the queries run at about 5 s, 7 s, 9 s
        // and so on. The Timer is kept in pollTimer because StatusPollTask and onCancelled cancel
        // it through that field, and each call makes a new one.
        activity.getApplicationContext();
        AppUtils.logDebug();
        pollTimer = new Timer(true);
        StatusPollTask pollTask = new StatusPollTask(this);
        pollTimer.schedule(pollTask, delay, TIMER_PERIOD);
    }

    /**
     * 残り時間表示を更新します
     *
     * @param refresh trueの場合、残り時間を表示します
     */
    void updateRemainTimeView(boolean refresh) {
        // startCountdown sets remainingSeconds and refreshStatusViews sets remainingTime. A zero
        // remainingSeconds resets the text before remainingTime is checked. A negative
        // remainingTime, or a false refresh, leaves the view as it is.
        if (remainingSeconds == 0) {
            remainTimeView.setText(R.string.status_default);
            return;
        }
        if (remainingTime >= 0) {
            if (!refresh) {
                return;
            }
            if (remainingTime == 0) {
                remainTimeView.setText(R.string.status_default);
                return;
            }
            // 分単位に切り上げ
            int minutes = (int) Math.ceil(remainingTime / 60.0);
            // The minutes come from Math.ceil(remainingTime / 60.0). For example, 125 s gives 3,
            // exactly 120 s gives 2, and 1 s gives 1. The same number selects the plural
            // form.
            String remainText = activity.getResources()
                    .getQuantityString(R.plurals.status_remainright, minutes, Integer.valueOf(minutes));
            remainTimeView.setText(remainText);
        }
    }

    /**
     * リモート操作のキャンセル時間カウンタ (1秒カウンタ)
     */
    private void scheduleRemainingUpdate(boolean refresh) {
        // Posts a new CountdownTicker to run at once on handler, which onPreExecute creates on the
        // UI thread. The ticker is kept in deferredTask so resetRemainingDisplay can remove it.
        // handler must be non-null here, so this needs onPreExecute to have run.
        activity.getApplicationContext();
        AppUtils.logDebug();
        deferredTask = new CountdownTicker(this, refresh);
        handler.postDelayed(deferredTask, 0L);
    }

    /**
     * Returns a code to doInBackground: 2 when resuming a saved tracking ID (nothing is sent), 0
     * when cancelled, 1 when the send reports an error, and null after a successful send.
     * onPostExecute does not read this value; it branches on errorCode and mStartMode instead.
     */
    private Long runCommand() {
        activity.getApplicationContext();
        AppUtils.logDebug();
        if (mStartMode) {
            return 2L;
        }


        // Cleared before the send so that a value left from an earlier run cannot be read as this
        // run's error.
        errorCode = null;

        // mLock serialises the data-loaded flag, the send and the cancel checks. The flag is set
        // false before the send, and this method does not set it back.
        synchronized (mLock) {
            app.setDataLoaded(false);

            /* キャンセルチェック */
            if (isCancelled()) {
                // A task cancelled before the send returns without sending, and AsyncTask then
                // calls onCancelled instead of onPostExecute.
                return 0L;
            }

            /* リモート操作コマンド送信 */
            if (!executeCommand()) {
                // executeCommand returns false only when the API returned an error code, which
                // stays in errorCode for onPostExecute to map to a dialog.
                return 1L;
            }

            /* キャンセルチェック */
            if (isCancelled()) {
                // This second check catches a cancel that arrived during the network call. The
                // command has been sent and trackingId is set by then, so onCancelled saves it for
                // a later resume.
                return 0L;
            }
        }

        return null;
    }

    /**
     * Sends the command chosen by commandType and keeps the API's error code in errorCode, where
     * null means success. It returns false only for a non-null error code. An exception is logged
     * and returns true, so onPostExecute then acts on whatever errorCode holds. When signal
     * logging is enabled, signal info is collected before the send and again after an error or
     * exception.
     */
    private boolean executeCommand() {
        activity.getApplicationContext();
        AppUtils.logDebug();

        try {
            if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
                RemoteHelper.collectSignalInfo(activity, signalLevels);
            }
            // リモート操作追跡ID生成
            trackingId = RemoteHelper.newRequestId();

            // A new tracking ID exists before the switch, even when the call then fails or throws.
            // Types are 0 update, 1 start engine, 2 stop engine and 10 hazard/horn; any other
            // value also sends hazard/horn.
            switch (commandType) {
                case 1:
                    // 設定情報取得
                    String airconKey = activity.getApplicationContext().getText(R.string.set_ac)
                            .toString();
                    // The settings screen saves these in the default prefs file. Each setting
                    // falls back to its resource default when it is not stored.
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                    String airconSetting = settings.getString(airconKey, activity
                            .getApplicationContext().getText(R.string.setting_ac_default).toString());

                    String defoggerKey = activity.getApplicationContext().getText(R.string.set_rDef)
                            .toString();
                    String defoggerSetting = settings.getString(defoggerKey, activity
                            .getApplicationContext().getText(R.string.setting_defogger_value_default)
                            .toString());
                    String idleTimeKey = activity
                            .getApplicationContext()
                            .getText(R.string.set_idleTime)
                            .toString();

                    String idleTimeSetting = settings.getString(idleTimeKey, activity
                            .getApplicationContext()
                            .getText(R.string.setting_idle_value_default).toString());

                    // パスワード設定
                    String token = app.getToken();
                    activity.getApplicationContext();
                    // The password is a SHA-256 hex built from mAuthInfo and the app token. The
                    // token is blanked right after, so each stored token feeds only one start
                    // request.
                    mPassword = RemoteHelper.sha256Hex(mAuthInfo, token);
                    app.setToken("");
                    // Start sends the three settings as the stored strings, together with the
                    // hashed password and the new tracking ID.
                    errorCode = VehicleApi.startEngineWithoutLocation(
                            activity.getApplicationContext(), mPassword, mAuthInfo, airconSetting,
                            trackingId, defoggerSetting, idleTimeSetting);
                    break;

                case 2:
                    errorCode = VehicleApi.stopEngine(activity.getApplicationContext(),
                            mAuthInfo, trackingId);
                    break;

                case 0:
                    errorCode = VehicleApi.updateResources(activity.getApplicationContext(), mAuthInfo,
                            trackingId);
                    break;

                case COMMAND_UPDATE_RESOURCES:
                    errorCode = VehicleApi.sendHazardHorn(activity.getApplicationContext(), mAuthInfo,
                            trackingId);
                    break;

                default:
                    errorCode = VehicleApi.sendHazardHorn(activity.getApplicationContext(), mAuthInfo,
                            trackingId);
                    break;
            }

            /* 送信結果判定 */
            if (errorCode != null) {
                if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
                    RemoteHelper.collectSignalInfo(activity, signalLevels);
                }
                return false;
            }

        } catch (final Exception e) {
            if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
                RemoteHelper.collectSignalInfo(activity, signalLevels);
            }
            activity.getApplicationContext();
            AppUtils.logError();
            return true;
        }

        return true;
    }

    /**
     * コマンド状態を確認します
     *
     * @return 状態
     */
    final boolean queryStatus() {
        // Runs on the timer thread. It returns true only for a non-null result other than "0". A
        // "0" result sets pollResult and returns false. A null result or an exception leaves
        // pollResult null, which StatusPollTask counts as a retry.
        activity.getApplicationContext();
        AppUtils.logDebug();

        // コマンド状態を確認
        pollResult = null;
        try {
            if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
                RemoteHelper.collectSignalInfo(activity, signalLevels);
            }
            // The query uses trackingId from this task's send, or from the saved ID on a resume,
            // and mAuthInfo loaded in onPreExecute.
            pollResult = VehicleApi.sendCommand(activity, mAuthInfo,
                    trackingId);
            if (pollResult != null && !pollResult.equals("0")) {
                return true;
            }
            if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
                RemoteHelper.collectSignalInfo(activity, signalLevels);
            }
        } catch (final Exception e) {
            if (AppUtils.isSignalLogEnabled(activity.getApplicationContext())) {
                RemoteHelper.collectSignalInfo(activity, signalLevels);
            }
            activity.getApplicationContext();
            AppUtils.logError();
        }

        return false;
    }

    /**
     * <li>設定情報を読み込み、トップ画面の車種名を設定します</li>
     * <li>設定のエンジン状態の項目の値をエンジン状態、テキストビューに表示します</li>
     */
    final void refreshStatusViews() {
        // Needs prefs from onPreExecute and the views from the progress constructor. It shows the
        // stored vehicle state only when it was fetched less than 180000 ms ago; otherwise it
        // clears the views and may start a poll-interval countdown. Any exception, such as
        // Integer.parseInt failing on a non-numeric state value, is logged and shows alert dialog
        // 23.
        activity.getApplicationContext();
        AppUtils.logDebug();

        try {

            final SettingsStore store = SettingsStore.getInstance();
            store.load(activity.getApplicationContext());
            // The title is replaced only when a nickname is stored; otherwise the view keeps its
            // current text.
            String carName = prefs.getString(activity.getString(R.string.prefs_nickname),
                    null);
            if (carName != null) {
                TextView textViewHomeTitle = (TextView) activity
                        .findViewById(R.id.textViewHomeTitle);
                textViewHomeTitle.setText(carName);
            }

            // 車両状態取得日時が3分以内か？
            final long ecuInfoDate = prefs.getLong(activity.getString(R.string.prefs_ecuInfoGetDate),
                    -1);
            final Date now = new Date();
            // A missing fetch date defaults to -1, so diff is about the current epoch time, far
            // above 180000, and the else branch runs. Example: a date 100000 ms ago gives diff
            // 100000 < 180000, so the stored state is shown.
            long diff = now.getTime() - ecuInfoDate;
            if (diff < COMMAND_ORDER_SEPARATION_TIMEOUT) {
                // エンジンステータス表示
                CharSequence strEngine = null;
                String strEngineStatus = store.get(activity
                        .getString(R.string.key_engineState));
                // The remaining-time display is reset for engine states 1, 2 and unknown values,
                // and for state 3 when canStopEngine is not 1. Only state 3 with canStopEngine 1
                // can start the ticker.
                int engineStatus = Integer.parseInt(strEngineStatus);
                switch (engineStatus) {
                    case 1:
                    case 2:
                        // エンジン停止中
                        strEngine = activity.getText(R.string.status_off);
                        resetRemainingDisplay();
                        break;
                    case 3:
                        // エンジン始動中
                        strEngine = activity.getText(R.string.status_on);
                        if (Integer.parseInt(store.get(activity
                                .getString(R.string.key_canStopEngine))) == 1) {
                            // エンジン停止コマンド送信可能
                            remainingTime = RemoteHelper.getRemainderSeconds(activity.getApplicationContext());
                            if (remainingTime > 0) {
                                scheduleRemainingUpdate(true);
                            }
                        } else {
                            resetRemainingDisplay();
                        }
                        break;
                    default:
                        // それ以外
                        strEngine = activity.getText(R.string.status_default);
                        resetRemainingDisplay();
                        break;
                }
                engineStatusView.setText(strEngine);

                // デフォッガステータス表示
                CharSequence strDefogger;
                String strDefoggerStatus = store.get(activity
                        .getString(R.string.key_defoggerState));
                // The defogger value is parsed only when the engine state is 3. For engine state 2
                // and every other value, the default text is shown and strDefoggerStatus is never
                // parsed.
                if (Integer.parseInt(strEngineStatus) == 3) {
                    // エンジン作動中
                    int defoggerStatus = Integer.parseInt(strDefoggerStatus);

                    switch (defoggerStatus) {
                        case 1:
                            strDefogger = activity.getText(R.string.status_defogger_off);
                            break;

                        case 2:
                            strDefogger = activity.getText(R.string.status_defogger_on);
                            break;

                        default:
                            strDefogger = activity.getText(R.string.status_default);
                            break;

                    }
                } else if (Integer.parseInt(strEngineStatus) == 2) {

                    strDefogger = activity.getText(R.string.status_default);
                } else {

                    strDefogger = activity.getText(R.string.status_default);
                }
                defoggerStatusView.setText(strDefogger);
            } else {
                // For stale or missing state, the views are cleared. A positive poll interval
                // other than POLLING_INTERVAL_DEFAULT goes into remainingTime and is counted with
                // refresh false. Example: 900 starts the ticker, while 3600, 0 or a negative value
                // start nothing.
                resetStatusViews();
                int pollInterval = RemoteHelper.getPollInterval(activity.getApplicationContext());
                if (pollInterval != POLLING_INTERVAL_DEFAULT) {
                    if (pollInterval > 0) {
                        remainingTime = pollInterval;
                        scheduleRemainingUpdate(false);
                    }
                }
            }
        } catch (final Exception e) {
            activity.getApplicationContext();
            AppUtils.logError();
            activity.showAlertDialog(23);
        }
    }

    /**
     * 1秒後にカウントダウン開始
     */
    final void startCountdown() {
        // First cancels any pending expiry tick and clears the status views. It starts a countdown
        // only when a fetch date is stored (the default 0 means none) and its 180000 ms validity
        // has not run out.
        activity.getApplicationContext();
        AppUtils.logDebug();
        cancelCountdown();
        final long ecuInfo = prefs.getLong(activity.getString(R.string.prefs_ecuInfoGetDate), 0);

        // ある場合だけ動作させる
        if (ecuInfo != 0) {
            // 期限
            long deadline = ecuInfo + COMMAND_ORDER_SEPARATION_TIMEOUT;
            Date now = new Date();
            // 期限を過ぎていれば動かさない
            if (deadline < now.getTime()) {
                return;
            }

            // Gives whole seconds, truncated. Example: a fetch 119500 ms ago leaves 180000 -
            // 119500 = 60500 ms, so remainingSeconds is 60.
            remainingSeconds = (int) ((deadline - new Date().getTime()) / 1000);

            // Kept in mTimerTask so that cancelCountdown can remove this exact runnable from
            // countdownHandler.
            mTimerTask = new TimeoutTicker(this);

            // The first tick comes after 1000 ms. This needs countdownHandler from onPreExecute,
            // and mTimerTask is kept so that cancelCountdown can remove it.
            countdownHandler.postDelayed(mTimerTask, REFRESH_INTERVAL_MSEC);
        }
    }

    /**
     * <li>状態を<b>クリアします</b></li>
     */
    private void resetStatusViews() {
        // 状態クリア
        engineStatusView.setText(R.string.status_default);
        // Uses the three views looked up by the progress constructor; a task built by the silent
        // constructor does not have them.
        remainTimeView.setText(R.string.status_default);
        defoggerStatusView.setText(R.string.status_default);
    }

    /**
     * 再び画面ロックのままでよいようにします
     */
    final void releaseKeepScreenOn() {
        // Undoes onPreExecute. It dismisses the same dialog id that onPreExecute showed, clears
        // the keep-screen-on flag on the parent activity's window and resets the app's
        // Wi-Fi-checked flag. Only IllegalArgumentException is caught, and the steps after the
        // call that throws it are skipped.
        activity.getApplicationContext();
        AppUtils.logDebug();

        try {
            if (showProgress) {
                activity.dismissAlertDialog(105);
            } else {
                if (commandType == COMMAND_UPDATE_RESOURCES)
                    activity.dismissAlertDialog(104);
            }

            Window w = activity.getParent().getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            app.setWifiChecked(false);
        } catch (final IllegalArgumentException e) {
            activity.getApplicationContext();
            AppUtils.logError();
        }
    }

    /**
     * <li>残り時計表示を取り消します</li>
     */
    public final void resetRemainingDisplay() {
        // Before onPreExecute, handler is null and only the text reset happens; after it, any
        // pending CountdownTicker post is removed first.
        activity.getApplicationContext();
        AppUtils.logDebug();
        // 取り消し
        if (handler != null) {
            handler.removeCallbacks(deferredTask);
        }
        remainTimeView.setText(R.string.status_default);
    }

    /**
     * 期限超過カウントダウンを取り消します
     * <p>
     * その際に状態表示をクリアします
     */
    public final void cancelCountdown() {
        // Removes a pending TimeoutTicker post when countdownHandler exists. The status views are
        // cleared even when no countdown was pending.
        activity.getApplicationContext();
        AppUtils.logDebug();

        // 取り消し
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(mTimerTask);
        }

        // 状態をクリア
        resetStatusViews();
    }

    /**
     * ゲッター
     *
     * @return 追跡ID
     */
    public final String getTrackingId() {
        return this.trackingId;
    }

    /**
     * ゲッター
     *
     * @return リトライ回数
     */
    public final int getRetryCount() {
        return this.retryCount;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Runs on the worker thread; the Long is handed unchanged to onPostExecute as its result.
        Long result = runCommand();
        return result;
    }

    @Override
    protected final void onCancelled() {
        // AsyncTask calls this on the UI thread instead of onPostExecute after a cancel. It stops
        // the poll timer the same way StatusPollTask does, then saves an unfinished command so
        // that it can be resumed.
        activity.getApplicationContext();
        AppUtils.logDebug();

        // 残り時計取り消し
        if (showProgress) {
            resetRemainingDisplay();
        }

        // タイマー停止
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }
        // Only an unfinished command still holds a tracking ID, because StatusPollTask clears
        // it on finish or give-up and onPostExecute clears it after an error. The stored command code
        // differs from commandType: 0 is stored as 4, 1 as 0, 2 as 1 and 10 as 10; any other type
        // stores no code.
        if (trackingId != null) {
            // 共有設定
            SharedPreferences.Editor editor = prefs.edit();
            // 追跡IDをSharedPreferencesに保存
            editor.putString(activity.getString(R.string.prefs_trackingId), trackingId);
            // 保存 リトライ回数をSharedPreferencesに保存
            editor.putInt(activity.getString(R.string.prefs_retryCount), retryCount);
            // 保存 コマンド種別をSharedPreferencesに保存
            if (commandType == 0) {
                editor.putInt(activity.getString(R.string.prefs_command), 4);
            } else if (commandType == 1) {
                editor.putInt(activity.getString(R.string.prefs_command), 0);
            } else if (commandType == 2) {
                editor.putInt(activity.getString(R.string.prefs_command), 1);
            } else if (commandType == COMMAND_UPDATE_RESOURCES) {
                editor.putInt(activity.getString(R.string.prefs_command), COMMAND_UPDATE_RESOURCES);
            }
            // commit writes synchronously. An onPostExecute with startMode true reads back the
            // tracking ID and retry count, then removes all three keys.
            editor.commit();
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        activity.getApplicationContext();
        AppUtils.logDebug();
        // A send error removes the three resume keys, so a later startMode task cannot resume a
        // command that failed.
        if (errorCode != null) {
            new StringBuilder("START:errorCode=").append(errorCode);
            activity.getApplicationContext();
            AppUtils.logDebug();

            // 共有設定
            SharedPreferences.Editor editor = prefs.edit();
            // 追跡IDの削除
            editor.remove(activity.getString(R.string.prefs_trackingId));
            // リトライ回数の削除
            editor.remove(activity.getString(R.string.prefs_retryCount));
            // コマンド種別の削除
            editor.remove(activity.getString(R.string.prefs_command));

            editor.commit();

            // Each command type maps error codes to its own dialog ids. An unlisted code falls
            // back to 28 for update, 32 for stop, 24 for start and 133 for hazard/horn, and other
            // types show no dialog.
            switch (commandType) {
                case 0: {
                    int errorId;
                    if (errorCode.equals("APP-0007") || errorCode.equals("APA-0009")
                            || errorCode.equals("APA-0024") || errorCode.equals("APA-0030")) {
                        errorId = 11;
                    } else if (errorCode.equals("APA-0011")) {
                        errorId = 13;
                    } else if (errorCode.equals("APA-0002")) {
                        errorId = 12;
                    } else if (errorCode.equals("APA-0012")) {
                        errorId = 49;
                    } else if (errorCode.equals("APA-0015")) {
                        errorId = 28;
                    } else if (errorCode.equals("ZZZZ-99999")) {
                        errorId = 22;
                    } else {
                        errorId = 28;
                    }
                    activity.showAlertDialog(errorId);
                    break;
                }
                case 1:
                case 2: {
                    if (errorCode != null) {
                        int errorId;
                        if (errorCode.equals("APA-0012")) {
                            if (commandType == 2) {
                                errorId = 46;
                            } else {
                                errorId = 45;
                            }
                        } else if (errorCode.equals("APA-0015")) {
                            if (commandType == 2) {
                                errorId = 51;
                            } else {
                                errorId = 50;
                            }
                        } else if (errorCode.equals("APA-0016")) {
                            errorId = 55;
                        } else if (errorCode.equals("APA-0020")) {
                            errorId = 56;
                        } else if (errorCode.equals("APA-0031")) {
                            errorId = 86;
                        } else if (errorCode.equals("APP-0007") || errorCode.equals("APA-0009")
                                || errorCode.equals("APA-0024") || errorCode.equals("APA-0030")) {
                            errorId = 11;
                        } else if (errorCode.equals("APA-0011")) {
                            errorId = 13;
                        } else if (errorCode.equals("APA-0029")) {
                            // 保存したIDを削除
                            SharedPreferences.Editor memorizedIdEditor = prefs.edit();
                            // APA-0029 is the only code that also removes the memorized ID
                            // preference before it shows dialog 12, the same dialog as APA-0002.
                            memorizedIdEditor.remove(activity.getString(R.string.prefs_memorizeid));
                            memorizedIdEditor.commit();
                            errorId = 12;
                        } else if (errorCode.equals("APA-0002")) {
                            errorId = 12;
                        } else if (errorCode.equals("APA-0003")) {
                            errorId = 17;
                        } else if (errorCode.equals("APA-0005")) {
                            errorId = 29;
                        } else if (errorCode.equals("ZZZZ-99999")) {
                            errorId = 22;
                        } else if (errorCode.equals("APA-0028")) {
                            errorId = 42;
                        } else if (commandType == 2) {
                            errorId = 32;
                        } else {
                            errorId = 24;
                        }
                        activity.showAlertDialog(errorId);
                    }
                    break;
                }

                case COMMAND_UPDATE_RESOURCES: {
                    int errorId;
                    if (errorCode.equals("APA-0012")) {
                        errorId = 131;
                    } else if (errorCode.equals("APA-0033")) {
                        errorId = 132;
                    } else if (errorCode.equals("APP-0007") || errorCode.equals("APA-0009")
                            || errorCode.equals("APA-0024") || errorCode.equals("APA-0030")) {
                        errorId = 11;
                    } else if (errorCode.equals("APA-0011")) {
                        errorId = 13;
                    } else if (errorCode.equals("APA-0002")) {
                        errorId = 12;
                    } else if (errorCode.equals("ZZZZ-99999")) {
                        errorId = 22;
                    } else {
                        errorId = 133;
                    }
                    activity.showAlertDialog(errorId);
                    break;
                }
            }
            // 画面再ロックOK
            releaseKeepScreenOn();
            // With trackingId cleared here, a later onCancelled saves nothing, and a
            // StatusPollTask would stop on its first run.
            trackingId = null;
            // startCountdown clears the status views, so refreshStatusViews must follow it. A
            // silent task has no views and notifies resultHandler instead.
            if (showProgress) {
                // カウントダウン開始
                startCountdown();
                // ステータス表示更新
                refreshStatusViews();
            } else {
                // 更新状態通知
                resultHandler.sendEmptyMessage(0);
                return;
            }
        } else {
            // With no error, a resumed task takes its tracking ID and retry count from the keys
            // onCancelled saved, deletes them and polls at once, while a fresh send waits 5000 ms
            // before the first query. If no ID was saved, trackingId is null and the first poll
            // stops the timer. Example: 2 saved retries let three more null results be counted,
            // and the fourth gives up.
            if (mStartMode) {
                // 復帰処理
                trackingId = prefs.getString(activity.getString(R.string.prefs_trackingId),
                        null);

                retryCount = prefs.getInt(activity.getString(R.string.prefs_retryCount), 0);

                // 共有設定
                SharedPreferences.Editor editor = prefs.edit();
                // 追跡IDの削除
                editor.remove(activity.getString(R.string.prefs_trackingId));
                // リトライ回数の削除
                editor.remove(activity.getString(R.string.prefs_retryCount));
                // コマンド種別の削除
                editor.remove(activity.getString(R.string.prefs_command));
                editor.commit();

                // タイマー開始
                startPolling(0);
            } else {
                // タイマー開始
                startPolling(5000);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before doInBackground, so both Handlers bind to the UI thread's
        // looper and their tickers run there. prefs and mAuthInfo are loaded here and read later
        // by the worker and timer threads.
        activity.getApplicationContext();
        AppUtils.logDebug();
        this.app = (AppBean) activity.getApplication();
        // 残り時計用ハンドラ
        this.handler = new Handler();
        // カウントダウン用ハンドラ
        this.countdownHandler = new Handler();

        // 共有設定
        prefs = activity.getSharedPreferences(activity.getString(R.string.preference_name),
                Context.MODE_PRIVATE);

        // 認証情報の読み込み
        mAuthInfo = prefs.getString(activity.getString(R.string.prefs_authinfo), "0");
        // A missing auth info defaults to "0"; this is only logged, and the task goes on with "0"
        // as mAuthInfo.
        if (mAuthInfo.equals("0")) {
            // 認証情報がない場合
            activity.getApplicationContext();
            AppUtils.logDebug();
        }

        // 画面ロック無効
        Window w = activity.getParent().getWindow();
        // The flag is set on the parent activity's window, and releaseKeepScreenOn clears that
        // same flag.
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.app.setWifiChecked(true);

        // A fresh command resets the remaining-time text, while a resume leaves what is already
        // shown.
        if (showProgress) {
            /* 通信中ダイアログ表示 */
            activity.showAlertDialog(105);

            /* メイン画面復帰でない場合残り時計表示をデフォルトに */
            if (!mStartMode) {
                resetRemainingDisplay();
            }
        } else if (commandType == COMMAND_UPDATE_RESOURCES) {
            activity.showAlertDialog(104);
        }
    }
}
