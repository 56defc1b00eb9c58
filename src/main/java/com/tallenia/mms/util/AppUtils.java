package com.tallenia.mms.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;
import com.tallenia.mms.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by every screen: the log slots, the signal-diagnostics switch, the app
 * version, the storage encoding of prefs values and the car position.
 */
public final class AppUtils {

    private static final int IV_LENGTH = 12;

    private AppUtils() {
    }

    // The messages these slots logged are gone from the code; the calls stay.
    public static void logDebug() { }
    public static void trace() { }
    public static void logError() { }
    public static void logSuccess() { }
    public static void log() { }
    public static void debugLog() { }
    public static void logTrace() { }
    public static void logEnter() { }
    public static void logException() { }
    public static void logSignalInfo() { }
    public static void errorLog() { }
    public static void reset() { }

    /** The signal-diagnostics switch: on in a debuggable build. */
    public static boolean isSignalLogEnabled(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isWifiSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    /** The package's versionName, or "0.0" when it cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "0.0";
        }
    }

    public static String getVersionName(Context context) {
        return getAppVersion(context);
    }

    /** AES-GCM under a key made from the given key name; Base64 text with the IV in front. */
    public static String encode(String value, Context context, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, context, key, iv)
                    .doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** The value that encode stored, or null for anything it cannot decode. */
    public static String decode(String stored, Context context, String key) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, context, key, Arrays.copyOf(in, IV_LENGTH))
                    .doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, Context context, String key, byte[] iv) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((context.getPackageName() + key).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    public static double formatCoordinate(double value) {
        return new BigDecimal(value).setScale(6, RoundingMode.HALF_UP).doubleValue();
    }

    /** The car's position from the stored latitude and longitude, or null when either is empty. */
    public static LatLng getCarPosition(Context context) {
        SettingsStore store = SettingsStore.getInstance();
        store.init(context);
        String latitude = store.getValue(context.getString(R.string.key_latitude));
        String longitude = store.getValue(context.getString(R.string.key_longitude));
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            return null;
        }
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }
}
