/*
 * Static helpers for the remote-control screens. They build a dialog whose OK and web buttons both
 * carry a dialog code, run a one-second countdown that ends in a status request, and start an
 * authorization poll on a daemon timer. Other helpers turn SettingsStore values into boolean
 * SharedPreferences flags, compute the seconds left before a remainder deadline and derive a poll
 * interval from it, and reset status keys. The rest hash strings with SHA-256, build request ids
 * and report Wi-Fi signal data. The static countdown is state shared with EnginePoller, which
 * reads and decrements it.
 */
package com.tallenia.mms.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tallenia.mms.R;
import com.tallenia.mms.activity.BaseActivity;
import com.tallenia.mms.activity.RemoteStatusTask;
import com.tallenia.mms.util.AppUtils;
import com.tallenia.mms.util.SettingsStore;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.UUID;

public final class RemoteHelper
{
  // ticks left before EnginePoller starts the status task, one tick per second
  static int countdown;
  
  public static View createWebDialog(BaseActivity activity, int messageId, int dialogCode)
  {
    // With a non-null root, inflate attaches the layout to that root and returns the root, so the
    // lookups below search the whole root; if layoutRoot is absent, the inflated layout itself is
    // returned.
    View view = activity.getLayoutInflater().inflate(R.layout.web_dialog, (ViewGroup)activity.findViewById(R.id.layoutRoot));
    ((TextView)view.findViewById(R.id.textMsg)).setText(messageId);
    ((Button)view.findViewById(R.id.buttonOk)).setOnClickListener(new ButtonClickListener(activity, dialogCode));
    ((Button)view.findViewById(R.id.buttonWeb)).setOnClickListener(new WebLinkClickListener(dialogCode, activity));
    return view;
  }
  
  public static Runnable startCountdown(int seconds, Handler handler, Activity activity, RemoteStatusTask task)
  {
    // Because the counter is static, starting a second countdown also resets the count for any
    // poller still posted. The start value should be at least 1, since EnginePoller acts only at
    // exactly 1; startCountdown(3) runs the task about three seconds later.
    countdown = seconds;
    EnginePoller poller = new EnginePoller(activity, task, handler);
    handler.postDelayed(poller, 1000L);
    // Returning the posted runnable lets the caller pass it to handler.removeCallbacks to stop the
    // countdown.
    return poller;
  }
  
  public static String newRequestId()
  {
    // The result is "3" followed by the 32 hex digits of a random UUID, 33 characters in all.
    return "3" + UUID.randomUUID().toString().replaceAll("-", "");
  }
  
  /**
   * Encodes the minutes elapsed since the given time as a short code,
   * or returns null once a week or more has passed.
   */
  public static String elapsedTimeCode(String time)
  {
    try
    {
      try
      {
        Date now = new Date();
        // The string is parsed in the default time zone and locale; a string that does not match
        // the pattern raises ParseException, which is rethrown unchecked through sneakyThrow.
        Date then = new SimpleDateFormat("hh:mm a M/d/yyyy").parse(time);
        long minutes = (now.getTime() - then.getTime()) / 1000L / 60L;
        // Traced examples: 7 minutes gives "75", 25 gives "205", 300 gives "52" and 4320 gives
        // "34". The fixed codes cover 0 to 1, 60 to 119 and 1440 to 2879 minutes.
        if ((minutes == 0L) || (minutes == 1L)) {
          return "10";
        }
        // A time in the future gives negative minutes, which land in this branch, so -3 yields
        // "-35".
        if (minutes < 10L) {
          return minutes + "5";
        }
        if (minutes < 60L) {
          return new StringBuilder().append(minutes / 10L).append("05").toString();
        }
        if (minutes < 120L) {
          return "11";
        }
        if (minutes < 1440L) {
          return new StringBuilder().append(minutes / 60L).append("2").toString();
        }
        if (minutes < 2880L) {
          return "13";
        }
        if (minutes >= 10080L) {
          return null;
        }
        return new StringBuilder().append(minutes / 1440L).append("4").toString();
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  /**
   * Lowercase hex SHA-256 of prefix followed by value; null if either is empty or hashing fails.
   */
  public static String sha256Hex(String value, String prefix)
  {
    if ((TextUtils.isEmpty(value)) || (TextUtils.isEmpty(prefix))) {
      return null;
    }
    String str = prefix + value;
    try
    {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      // getBytes uses the platform default charset, so for non-ASCII input the hash depends on
      // that charset.
      digest.update(str.getBytes());
      byte[] hash = digest.digest();
      StringBuilder builder = new StringBuilder();
      int i = 0;
      int length = hash.length;
      while (i < length)
      {
        // Java bytes are signed, so adding 256 maps, for example, -6 to 250, written "fa". Values
        // below 16 get a leading zero, so each byte gives two digits and the result is 64
        // characters.
        int octet = hash[i];
        if (octet < 0) {
          octet += 256;
        }
        if (octet < 16) {
          builder.append("0");
        }
        builder.append(Integer.toString(octet, 16));
        i += 1;
      }
      return builder.toString();
    }
    catch (Exception e)
    {
      AppUtils.logException();
    }
    return null;
  }
  
  /**
   * signal holds strength, network kind (0 GSM, 1 CDMA, 2 EV-DO, 3 Wi-Fi),
   * wave level and a kind-specific value; Wi-Fi replaces them when it has a signal.
   */
  public static void collectSignalInfo(Activity activity, int[] signal)
  {
    // Without Wi-Fi support the method returns before anything is logged.
    if (!AppUtils.isWifiSupported(activity.getApplicationContext())) {
      return;
    }
    WifiManager wifiManager = (WifiManager)activity.getApplicationContext().getSystemService("wifi");
    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
    // Wi-Fi overrides the caller's values only when it is enabled and its RSSI maps above level 0
    // on a 20-step scale; otherwise the array keeps what the caller put in.
    if ((wifiManager.isWifiEnabled()) && (WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 20) > 0))
    {
      signal[0] = connectionInfo.getRssi();
      signal[1] = 3;
      // The wave level is recomputed on a 5-step scale, so it ranges from 0 to 4.
      signal[2] = WifiManager.calculateSignalLevel(signal[0], 5);
      signal[3] = 99;
    }
    if (signal[1] == 0) {
      new StringBuilder("Network kind> GSM : Strength> ").append(String.valueOf(signal[0])).append("asu : Wave Level> ").append(String.valueOf(signal[2]));
    } else if (signal[1] == 1) {
      new StringBuilder("Network kind> CDMA : RSSI> ").append(String.valueOf(signal[0])).append("dBm : Ec/Io> ").append(String.valueOf(signal[3])).append("dB*10 : Wave Level> ").append(String.valueOf(signal[2]));
    } else if (signal[1] == 2) {
      new StringBuilder("Network kind> EV-DO : RSSI> ").append(String.valueOf(signal[0])).append("dBm : Snr(0-8) > ").append(String.valueOf(signal[3])).append(" : Wave Level> ").append(String.valueOf(signal[2]));
    } else if (signal[1] == 3) {
      new StringBuilder("Network kind> Wi-Fi : RSSI> ").append(String.valueOf(signal[0])).append(" : Wave Level> ").append(String.valueOf(signal[2]));
    }
    activity.getApplicationContext();
    AppUtils.logSignalInfo();
  }
  
  public static void startAuthRequest(BaseActivity activity, boolean exitOnFinish)
  {
    activity.showAlertDialog(104);
    // Falls back to "0" when no auth info has been stored.
    String authInfo = activity.getSharedPreferences(activity.getString(R.string.preference_name), Context.MODE_PRIVATE).getString(activity.getString(R.string.prefs_authinfo), "0");
    // The Handler binds to the calling thread's Looper, so this method must run on a thread that
    // has one.
    Handler handler = new Handler(new ExitHandler(activity, exitOnFinish));
    // A daemon Timer runs the poll task with no delay, and its thread does not keep the process
    // alive.
    new Timer(true).schedule(new ResponsePollTask(activity, authInfo, handler), 0L);
  }
  
  public static boolean saveFunctionFlags(Context context)
  {
    try
    {
      SettingsStore store = SettingsStore.getInstance();
      store.init(context);
      SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE);
      String engineStart = store.getValue(context.getString(R.string.key_engineStart));
      String engineStop = store.getValue(context.getString(R.string.key_engineStop));
      String doorLock = store.getValue(context.getString(R.string.key_doorLock));
      String doorUnlock = store.getValue(context.getString(R.string.key_doorUnlock));
      SharedPreferences.Editor editor = preferences.edit();
      // A value of "1" gives true and any other number gives false. A null or non-numeric value
      // throws before commit, so nothing is written and false is returned.
      editor.putBoolean(context.getString(R.string.prefs_hasFuncStart), Integer.parseInt(engineStart) == 1);
      editor.putBoolean(context.getString(R.string.prefs_hasFuncStop), Integer.parseInt(engineStop) == 1);
      editor.putBoolean(context.getString(R.string.prefs_hasFuncLock), Integer.parseInt(doorLock) == 1);
      editor.putBoolean(context.getString(R.string.prefs_hasFuncUnlock), Integer.parseInt(doorUnlock) == 1);
      editor.commit();
      return true;
    }
    catch (Exception e)
    {
      context.getApplicationContext();
      AppUtils.logException();
    }
    return false;
  }
  
  public static boolean saveAuthFlags(Context context)
  {
    SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE);
    try
    {
      SettingsStore store = SettingsStore.getInstance();
      store.init(context);
      String authEngineStart = store.getValue(context.getString(R.string.key_authEngineStart));
      String authDoorLock = store.getValue(context.getString(R.string.key_authDoorLock));
      String authDoorUnlock = store.getValue(context.getString(R.string.key_authDoorUnlock));
      String authCarLocation = store.getValue(context.getString(R.string.key_authCarLocation));
      String authPanic = store.getValue(context.getString(R.string.key_authPanic));
      SharedPreferences.Editor editor = preferences.edit();
      // The mapping matches saveFunctionFlags, but here a missing or non-numeric value propagates
      // as an exception and no flag is committed.
      editor.putBoolean(context.getString(R.string.prefs_hasAuthStart), Integer.parseInt(authEngineStart) == 1);
      editor.putBoolean(context.getString(R.string.prefs_hasAuthLock), Integer.parseInt(authDoorLock) == 1);
      editor.putBoolean(context.getString(R.string.prefs_hasAuthUnlock), Integer.parseInt(authDoorUnlock) == 1);
      editor.putBoolean(context.getString(R.string.prefs_hasAuthCarLoc), Integer.parseInt(authCarLocation) == 1);
      editor.putBoolean(context.getString(R.string.prefs_hasAuthPanic), Integer.parseInt(authPanic) == 1);
      editor.commit();
      return true;
    }
    catch (Exception e)
    {
      throw e;
    }
  }
  
  /**
   * Seconds from now until the stored update time plus the remainder time,
   * which is kept in units of ten seconds.
   */
  public static int getRemainderSeconds(Context context)
  {
    try
    {
      SettingsStore store = SettingsStore.getInstance();
      store.init(context);
      long seconds;
      try
      {
        String updateTime = store.getValue(context.getString(R.string.key_updateTime));
        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        TimeZone localZone = TimeZone.getDefault();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S");
        // The stored update time is parsed as UTC, then formatted and reparsed in the local zone
        // to obtain its epoch milliseconds.
        format.setTimeZone(utcZone);
        Date updateDate = format.parse(updateTime);
        format.setTimeZone(localZone);
        long time = format.parse(format.format(updateDate)).getTime();
        // The remainder is stored in ten-second units. A remainder of 30 with an update 100
        // seconds ago gives 300000 - 100000 ms, which is 200 seconds; a negative result means the
        // deadline has passed.
        seconds = (Integer.parseInt(store.getValue(context.getString(R.string.key_remainderTime))) * 10 * 1000 + time - new Date().getTime()) / 1000L;
      }
      catch (Exception e)
      {
        throw e;
      }
      return (int)seconds;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  public static void resetStatusKeys(Context context)
  {
    try
    {
      SettingsStore store = SettingsStore.getInstance();
      store.init(context);
      try
      {
        HashMap<String, String> values = new HashMap<>();
        // Every status key is set to the empty string in a single setValues call; a
        // SQLiteException or any other failure is only logged.
        String[] keys = ResponseKeys.statusKeys;
        for (String key : keys) {
          values.put(key, "");
        }
        store.setValues(values);
      }
      catch (SQLiteException e)
      {
        throw e;
      }
    }
    catch (Exception e)
    {
      AppUtils.logException();
    }
  }
  
  public static int getPollInterval(Context context)
  {
    SettingsStore store = SettingsStore.getInstance();
    store.init(context);
    try
    {
      String engineState = store.getValue(context.getString(R.string.key_engineState));
      // The remainder countdown is used only when engine state is 3, can-stop-engine is 1 and
      // ignition state is 2. Any other state, or a value that fails to parse, gives the default
      // 3600.
      if ((!TextUtils.isEmpty(engineState)) && (Integer.parseInt(engineState) == 3))
      {
        String canStopEngine = store.getValue(context.getString(R.string.key_canStopEngine));
        String ignState = store.getValue(context.getString(R.string.key_ignState));
        if ((Integer.parseInt(canStopEngine) == 1) && (Integer.parseInt(ignState) == 2)) {
          return getRemainderSeconds(context);
        }
      }
    }
    catch (Exception e)
    {
      AppUtils.logException();
    }
    return 3600;
  }
  
  public static boolean isNetworkConnected(Context context)
  {
    NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
    // With no active network, false is returned.
    if (activeNetworkInfo == null) {
      return false;
    }
    return activeNetworkInfo.isConnected();
  }
  
  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
    throws T
  {
    // Callers write throw sneakyThrow(t), so the compiler sees a statement that ends the method. T
    // is inferred as an unchecked type, while the original checked throwable is what actually
    // escapes.
    throw (T)thrown;
  }
}
