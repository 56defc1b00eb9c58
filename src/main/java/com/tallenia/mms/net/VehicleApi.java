/*
 * Wraps each remote vehicle request as a blocking HTTP form post: URLs and field names come from
 * string resources, connectivity is checked first, NetworkUtils.post sends the form, and
 * ResponseParser turns the XML reply into a result string. Every method is static synchronized, so
 * calls run one at a time on the class lock. Most return null on success, the server's code on
 * error, an empty string when the reply has neither, and a fixed code when offline. login,
 * ecuInfo, fetchCarInfo and reportSafetyNetError also copy status values into SettingsStore.
 */
package com.tallenia.mms.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tallenia.mms.R;
import com.tallenia.mms.util.AppUtils;
import com.tallenia.mms.common.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class VehicleApi {

	/**
	 * イベント状態が CMR-0003 だった指令送信応答の factorialCode
	 */
	public static String lastFactorialCode = "";

	/**
	 * Stops the engine of the vehicle.
	 */
	public synchronized static String stopEngine(final Context context,
			final String authInfo, final String trackingId) throws Exception {

		// Request the data (blocking until the response.)
		String errorCode = null;
		final String result;
		try {
			final String url = context.getString(R.string.url_enginestop);
			final List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair(context.getString(R.string.post_authInfo), authInfo));
			post.add(new BasicNameValuePair(context.getString(R.string.post_trackingId), trackingId));

			// With no connection the request is never sent, and the fixed offline code is returned
			// before any logging or parsing.
			if (RemoteHelper.isNetworkConnected(context) == true) {
				// The post holds the class lock until the reply arrives, so any other VehicleApi
				// call made meanwhile waits for it.
				result = NetworkUtils.post(url, post);
			}
			else {
				return "ZZZZ-99999";
			}

			//ロガー：開始ログの出力
			AppUtils.logSuccess();

			//レスポンス結果をパースする。エラーが無かったらNULLが返ってくる。
			errorCode = ResponseParser.parseResult(result);
		}
		catch (final Exception e) {
			// Network and parser exceptions reach the caller unchanged; nothing is logged on this
			// path.
			throw e;
		}

		// Returns null for <result>success</result> and E1 for a reply such as <code>E1</code>. It
		// returns an empty string when neither element is present.
		if (errorCode != null) {
			return errorCode;
		}
		return null;
	}

	/**
	 * Locks the doors of the vehicle.
	 */
	public synchronized static String lockDoor(final Context context,
			final String authInfo, final String trackingId) throws Exception {

		// Request the data (blocking until the response.)
		String errorCode = null;
		final String result;
		try {
			// Sends the same two fields as stopEngine, to the lock URL, and returns results by the
			// same rules.
			final String url = context.getString(R.string.url_lock);
			final List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair(context.getString(R.string.post_authInfo), authInfo));
			post.add(new BasicNameValuePair(context.getString(R.string.post_trackingId), trackingId));

			if (RemoteHelper.isNetworkConnected(context) == true) {
				result = NetworkUtils.post(url, post);
			}
			else {
				return "ZZZZ-99999";
			}

			//ロガー：開始ログの出力
			AppUtils.logSuccess();

			//レスポンス結果をパースする。エラーが無かったらNULLが返ってくる。
			errorCode = ResponseParser.parseResult(result);
		}
		catch (final Exception e) {
			throw e;
		}

		if (errorCode != null) {
			return errorCode;
		}
		return null;
	}

	/**
	 * Unlocks doors of the vehicle.
	 */
	public synchronized static String unlockDoor(final Context context,
			final String pin, final String authInfo, final String trackingId) throws Exception {

		// Request the data (blocking until the response.)
		String errorCode = null;
		final String result;
		try {
			final String url = context.getString(R.string.url_unlock);
			final List<NameValuePair> post = new ArrayList<NameValuePair>();
			// Unlocking adds the PIN to the authInfo and tracking id fields.
			post.add(new BasicNameValuePair(context.getString(R.string.post_authInfo), authInfo));
			post.add(new BasicNameValuePair(context.getString(R.string.post_pin), pin));
			post.add(new BasicNameValuePair(context.getString(R.string.post_trackingId), trackingId));
			if (RemoteHelper.isNetworkConnected(context) == true) {
				result = NetworkUtils.post(url, post);
			}
			else {
				return "ZZZZ-99999";
			}

			//ロガー：開始ログの出力
			AppUtils.logSuccess();

			//レスポンス結果をパースする。エラーが無かったらNULLが返ってくる。
			errorCode = ResponseParser.parseResult(result);
		}
		catch (final Exception e) {
			throw e;
		}

		if (errorCode != null) {
			return errorCode;
		}
		return null;
	}

	/**
	 * Unlocks doors of the vehicle (with flg = 1).
	 */
	public synchronized static String unlockDoorWithFlag(final Context context,
			final String pin, final String authInfo, final String trackingId) throws Exception {

		// Request the data (blocking until the response.)
		String errorCode = null;
		final String result;
		try {
			final String url = context.getString(R.string.url_unlock);
			final List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair(context.getString(R.string.post_authInfo), authInfo));
			post.add(new BasicNameValuePair(context.getString(R.string.post_pin), pin));
			post.add(new BasicNameValuePair(context.getString(R.string.post_trackingId), trackingId));
			// The only difference from unlockDoor is this extra flg field set to 1, posted to the
			// same unlock URL.
			post.add(new BasicNameValuePair(context.getString(R.string.post_flg), "1"));

			if (RemoteHelper.isNetworkConnected(context) == true) {
				result = NetworkUtils.post(url, post);
			}
			else {
				return "ZZZZ-99999";
			}

			//ロガー：開始ログの出力
			AppUtils.logSuccess();

			//レスポンス結果をパースする。エラーが無かったらNULLが返ってくる。
			errorCode = ResponseParser.parseResult(result);
		}
		catch (final Exception e) {
			throw e;
		}

		if (errorCode != null) {
			return errorCode;
		}
		return null;
	}

	/**
	 * Sends a request for starting the engine of a vehicle.
	 */
	public synchronized static String startEngine(final Context context,
			final String pin, final String authInfo, final double lat,
			final double lon, final String acSetting, final int distflg,
			final String trackingId, final String rDef, final String idleTime) throws Exception {

		// Request the data (blocking until the response.)
		String errorCode = null;
		final String result;
		try {
			final String url = context.getString(R.string.url_enginestart);
			final List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair(context.getString(R.string.post_authInfo), authInfo));
			post.add(new BasicNameValuePair(context.getString(R.string.post_pin), pin));
			// Each coordinate passes through AppUtils.formatCoordinate and then String.valueOf, so
			// the sent text is whatever the formatted value prints as.
			post.add(new BasicNameValuePair(context.getString(R.string.post_lat), String.valueOf(AppUtils.formatCoordinate(lat))));
			post.add(new BasicNameValuePair(context.getString(R.string.post_lon), String.valueOf(AppUtils.formatCoordinate(lon))));
			post.add(new BasicNameValuePair(context.getString(R.string.post_acsetting), acSetting));
			// distflg is sent as its decimal text; for example, 0 becomes "0".
			post.add(new BasicNameValuePair(context.getString(R.string.post_distCheck), String.valueOf(distflg)));
			post.add(new BasicNameValuePair(context.getString(R.string.post_trackingId), trackingId));
			post.add(new BasicNameValuePair(context.getString(R.string.post_rDef), rDef));
			post.add(new BasicNameValuePair(context.getString(R.string.post_idleTime), idleTime));
			// This form has nine fields. startEngineWithoutLocation posts to the same URL with
			// fixed coordinates and an added flg field.
			if (RemoteHelper.isNetworkConnected(context) == true) {
				result = NetworkUtils.post(url, post);
			}
			else {
				return "ZZZZ-99999";
			}

			//ロガー：開始ログの出力
			AppUtils.logSuccess();

			//レスポンス結果をパースする。エラーが無かったらNULLが返ってくる。
			errorCode = ResponseParser.parseResult(result);
		}
		catch (final Exception e) {
			throw e;
		}
		if (errorCode != null) {
			return errorCode;
		}
		return null;
	}

	/**
	 * Login and fetch the vehicle status information of a vehicle.
	 */
	public synchronized static String login(final Context context, final String id,
			final String pwd, final String phid) throws Exception {

		// Request the data (blocking until the response.)
		String errorCode = null;
		final String result;
		try {
			final String url = context.getString(R.string.url_loginfirst);
			final SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_name), Activity.MODE_PRIVATE);
			// The phone-id update flag is read from private preferences and sent as "0" when it
			// was never stored.
			final String prefs_phidup = prefs.getString(context.getString(R.string.prefs_phidup), "0");

			final List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair(context.getString(R.string.post_id), id));
			post.add(new BasicNameValuePair(context.getString(R.string.post_password), pwd));
			post.add(new BasicNameValuePair(context.getString(R.string.post_phoneId), phid));
			// The device type is always sent as 3, and the tracking id is generated here rather
			// than passed in by the caller.
			post.add(new BasicNameValuePair(context.getString(R.string.post_deviceType), "3"));
			post.add(new BasicNameValuePair(context.getString(R.string.post_deviceVersion), AppUtils.getAppVersion(context)));
			post.add(new BasicNameValuePair(context.getString(R.string.post_phoneIdUpdate), prefs_phidup));
			post.add(new BasicNameValuePair(context.getString(R.string.post_trackingId), RemoteHelper.newRequestId()));
			if (RemoteHelper.isNetworkConnected(context) == true) {
				result = NetworkUtils.post(url, post);
			}
			else {
				return "ZZZZ-99999";
			}

			//レスポンス結果をパースする。エラーが無かったらNULLが返ってくる。
			errorCode = ResponseParser.parseResult(result);

			// Status values are saved only after a success reply. On an error code, or an empty
			// string, the store is not touched and that value is returned. Unlike most commands
			// here, login writes no success log entry.
			if (errorCode != null) {
				return errorCode;
			}

			//SettingStoreへの保存要求
			ResponseParser.parseAndSaveVehicleStatus(context, result);

		}
		catch (final Exception e) {
			throw e;
		}
		// errorCode is always null here, so a completed login returns null.
		return errorCode;
	}

	/**
	 * Logs out.
	 */
	public synchronized static String logout(final Context context, final String authInfo) throws Exception {

		// Request the data (blocking until the response.)
		String stat = null;
		final String result;
		try {
			final String url = context.getString(R.string.url_logout);
			final List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair(context.getString(R.string.post_authInfo), authInfo));
			post.add(new BasicNameValuePair(context.getString(R.string.post_trackingId), RemoteHelper.newRequestId()));

			if (RemoteHelper.isNetworkConnected(context) == true) {
				result = NetworkUtils.post(url, post);
			}
			else {
				// When offline, logout returns an empty string instead of the offline code, and
				// ResponsePollTask treats that as a reason to try again.
				return "";
			}

			//ロガー：開始ログの出力
			AppUtils.logSuccess();

			//レスポンス結果をパースする。エラーが無かったらNULLが返ってくる。
			stat = ResponseParser.parseResult(result);
		}
		catch (final Exception e) {
			throw e;
		}

		// null means success; an error code or an empty string comes back as it was parsed.
		return stat;
	}

	/**
	 * Sends a request for starting the engine. (without location information)
	 */
	public synchronized static String startEngineWithoutLocation(final Context context,
			final String pin, final String authInfo, final String acSetting,
			final String trackingId, final String rDef, final String idleTime) throws Exception {

		// Request the data (blocking until the response.)
		String errorCode = null;
		final String result;
		try {
			final String url = context.getString(R.string.url_enginestart);
			final List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair(context.getString(R.string.post_authInfo), authInfo));
			post.add(new BasicNameValuePair(context.getString(R.string.post_pin), pin));
			// Both coordinates are sent as the formatted value of 0.0, and distCheck and flg are
			// fixed at 1, so the call needs no position from the caller.
			post.add(new BasicNameValuePair(context.getString(R.string.post_lat), String.valueOf(AppUtils.formatCoordinate(0.0))));
			post.add(new BasicNameValuePair(context.getString(R.string.post_lon), String.valueOf(AppUtils.formatCoordinate(0.0))));
			post.add(new BasicNameValuePair(context.getString(R.string.post_acsetting), acSetting));
			post.add(new BasicNameValuePair(context.getString(R.string.post_distCheck), "1"));
			post.add(new BasicNameValuePair(context.getString(R.string.post_flg), "1"));
			post.add(new BasicNameValuePair(context.getString(R.string.post_trackingId), trackingId));
			post.add(new BasicNameValuePair(context.getString(R.string.post_rDef), rDef));
			post.add(new BasicNameValuePair(context.getString(R.string.post_idleTime), idleTime));

			if (RemoteHelper.isNetworkConnected(context) == true) {
				result = NetworkUtils.post(url, post);
			}
			else {
				return "ZZZZ-99999";
			}

			//ロガー：開始ログの出力
			AppUtils.logSuccess();

			//レスポンス結果をパースする。エラーが無かったらNULLが返ってくる。
			errorCode = ResponseParser.parseResult(result);
		}
		catch (final Exception e) {
			throw e;
		}
		if (errorCode != null) {
			return errorCode;
		}
		return null;
	}

	/**
	 * Panicアラームの送信
	 */
	public synchronized static String sendPanicAlarm(final Context context,
			final String authInfo, final String trackingId) throws Exception {

		// Request the data (blocking until the response.)
		String errorCode = null;
		final String result;
		try {
			final String url = context.getString(R.string.url_panic);
			final List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair(context.getString(R.string.post_authInfo), authInfo));
			post.add(new BasicNameValuePair(context.getString(R.string.post_trackingId), trackingId));

			// Same request shape as lockDoor, posted to the panic URL.
			if (RemoteHelper.isNetworkConnected(context) == true) {
				result = NetworkUtils.post(url, post);
			}
			else {
				return "ZZZZ-99999";
			}

			//ロガー：開始ログの出力
			AppUtils.logSuccess();

			//レスポンス結果をパースする。エラーが無かったらNULLが返ってくる。
			errorCode = ResponseParser.parseResult(result);
		}
		catch (final Exception e) {
			throw e;
		}

		if (errorCode != null) {
			return errorCode;
		}
		return null;
	}

	/**
	 * ハザード・ホーン要求の送信
	 */
	public synchronized static String sendHazardHorn(final Context context,
			final String authInfo, final String trackingId) throws Exception {

		// Request the data (blocking until the response.)
		String errorCode = null;
		final String result;
		try {
			// The same two fields again, to the hazard-horn URL; results follow the shared rules
			// for success, error code, empty reply and offline.
			final String url = context.getString(R.string.url_hazardHorn);
			final List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair(context.getString(R.string.post_authInfo), authInfo));
			post.add(new BasicNameValuePair(context.getString(R.string.post_trackingId), trackingId));

			if (RemoteHelper.isNetworkConnected(context) == true) {
				result = NetworkUtils.post(url, post);
			}
			else {
				return "ZZZZ-99999";
			}

			//ロガー：開始ログの出力
			AppUtils.logSuccess();

			//レスポンス結果をパースする。エラーが無かったらNULLが返ってくる。
			errorCode = ResponseParser.parseResult(result);
		}
		catch (final Exception e) {
			throw e;
		}

		if (errorCode != null) {
			return errorCode;
		}
		return null;
	}

	/**
	 * ECU情報を取得し、SettingsStoreに保存する。
	 */
	public synchronized static String ecuInfo(final Context context, final String authInfo) throws Exception {

		// Request the data (blocking until the response.)
		final String result;
		// Failures are logged and thrown to the caller. The response is not checked with
		// parseResult, so an error response is still passed to parseAndSaveVehicleStatus.
		try {
			final String url = context.getString(R.string.url_ecuinfo);
			final List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair(context.getString(R.string.post_authInfo), authInfo));
			// Generates its own tracking id, like login, logout and fetchCarInfo do.
			post.add(new BasicNameValuePair(context.getString(R.string.post_trackingId), RemoteHelper.newRequestId()));

			if (RemoteHelper.isNetworkConnected(context) == true) {
				result = NetworkUtils.post(url, post);
			}
			else {
				// When offline it returns the fixed code. Otherwise the method either returns null
				// after saving or throws, so a server error code never reaches the caller here.
				return "ZZZZ-99999";

			}

			//ロガー：開始ログの出力
			AppUtils.logSuccess();

			//SettingStoreへの保存要求
			ResponseParser.parseAndSaveVehicleStatus(context, result);

		}
		catch (final Exception e) {
			//ロガー：エラーログの出力
			AppUtils.logError();
			// The error is logged before being rethrown, unlike most other methods here, which
			// rethrow without logging.
			throw e;
		}
		return null;
	}
	/**
	 * リモート操作指令送信要求
	 */
	public synchronized static String sendCommand(final Context context, final String authInfo,
			final String trackingId) throws Exception {

		// Request the data (blocking until the response.)
		String errorCode = null;
		String result = null;
		String eventCode = null;
		try {
			final String url = context.getString(R.string.url_command);
			final List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair(context.getString(R.string.post_authInfo), authInfo));
			post.add(new BasicNameValuePair(context.getString(R.string.post_trackingId), trackingId));
			if (RemoteHelper.isNetworkConnected(context) == true) {
				result = NetworkUtils.post(url, post);
			}
			else {
				// Unlike the other commands, an offline call returns null rather than the fixed
				// offline code.
				return null;

			}

			//ロガー：開始ログの出力
			AppUtils.logSuccess();

			//レスポンス結果をパースする。エラーが無かったらNULLが返ってくる。
			errorCode = ResponseParser.parseResult(result);
			if (errorCode != null) {
				return errorCode;
			}
			// The same response is parsed up to three times. The returned event code is either the
			// eventState text (accepted only when it parses to 0, 1 or 9999) or the eventErrorCode
			// text.
			eventCode = ResponseParser.parseEventState(result);
			// CMR-0003 can only come from eventErrorCode, since eventState text is accepted only
			// when numeric. Only in that case is lastFactorialCode overwritten: with an empty
			// string for an empty factorialCode element, or with null when the tag is absent.
			// After any other outcome it keeps the value from an earlier command, and the field is
			// static and shared by all callers.
			if (eventCode.equals("CMR-0003")) {
				lastFactorialCode = ResponseParser.parseFactorialCode(result);
			}

		}
		catch (final Exception e) {
			throw e;
		}
		return eventCode;
	}

	/**
	 * Fetch the current status information of a vehicle.
	 */
	public synchronized static String fetchCarInfo(final Context context, final String authInfo) throws Exception {

		// Request the data (blocking until the response.)
		String errorCode = null;
		final String result;
		try {
			final String url = context.getString(R.string.url_carinfo);
			final List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair(context.getString(R.string.post_authInfo), authInfo));
			post.add(new BasicNameValuePair(context.getString(R.string.post_trackingId), RemoteHelper.newRequestId()));

			if (RemoteHelper.isNetworkConnected(context) == true) {
				result = NetworkUtils.post(url, post);
			}
			else {
				return "ZZZZ-99999";
			}

			//ロガー：開始ログの出力
			AppUtils.logSuccess();

			//レスポンス結果をパースする。エラーが無かったらNULLが返ってくる。
			errorCode = ResponseParser.parseResult(result);

			// As in login, status values are stored only when parseResult reports success.
			if (errorCode != null) {
				return errorCode;
			}

			//SettingStoreへの保存要求
			ResponseParser.parseAndSaveVehicleStatus(context, result);

		}
		catch (final Exception e) {
			throw e;
		}
		// A completed fetch returns null; the fetched values go only to SettingsStore.
		return null;
	}

	/**
	 * SafetyNetエラーの送信
	 */
	public synchronized static String reportSafetyNetError(final Context context, final String phid,
			final int errorCode, final String errorMessage) {

		// Request the data (blocking until the response.)
		final String result;
		try {
			final String url = context.getString(R.string.url_safetynetError);
			final List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair(context.getString(R.string.post_phoneId), phid));
			// The report carries the phone id, the app version and the numeric code as decimal
			// text, so errorCode 7 is sent as "7". No authInfo is sent.
			post.add(new BasicNameValuePair(context.getString(R.string.post_deviceVersion), AppUtils.getAppVersion(context)));
			post.add(new BasicNameValuePair(context.getString(R.string.post_errorCode), Integer.toString(errorCode)));
			// errorMessage is optional; when it is null the field is left out of the form rather
			// than sent empty.
			if (errorMessage != null) {
				post.add(new BasicNameValuePair(context.getString(R.string.post_errorMessage), errorMessage));
			}

			if (RemoteHelper.isNetworkConnected(context) == true) {
				// Even this report's reply goes through parseAndSaveVehicleStatus, so any
				// registered status tags in it are written to SettingsStore.
				result = NetworkUtils.post(url, post);
			}
			else {
				return "ZZZZ-99999";
			}

			//SettingStoreへの保存要求
			ResponseParser.parseAndSaveVehicleStatus(context, result);

		}
		catch (final Exception e) {
			//ロガー：エラーログの出力
			AppUtils.logError();
		}
		// The method declares no checked exception: any failure is logged and swallowed, and null
		// is returned whether or not the report was delivered. Only the offline case returns the
		// fixed code.
		return null;
	}

	/**
	 * リソースの更新をチェックする
	 */
	public synchronized static String updateResources(final Context context, final String authInfo,
			final String trackingId) throws Exception {

		// Request the data (blocking until the response.)
		String errorCode = null;
		final String result;
		try {
			// Sends authInfo and the caller's tracking id to the resource-update URL. The result
			// is only the parseResult value, and nothing is stored.
			final String url = context.getString(R.string.url_resupdate);
			final List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair(context.getString(R.string.post_authInfo), authInfo));
			post.add(new BasicNameValuePair(context.getString(R.string.post_trackingId), trackingId));

			if (RemoteHelper.isNetworkConnected(context) == true) {
				result = NetworkUtils.post(url, post);
			}
			else {
				return "ZZZZ-99999";
			}

			//ロガー：開始ログの出力
			AppUtils.logSuccess();

			//レスポンス結果をパースする。エラーが無かったらNULLが返ってくる。
			errorCode = ResponseParser.parseResult(result);
		}
		catch (final Exception e) {
			throw e;
		}

		// Same convention as the other commands: null for success, otherwise the code or an empty
		// string.
		if (errorCode != null) {
			return errorCode;
		}
		return null;
	}
}
