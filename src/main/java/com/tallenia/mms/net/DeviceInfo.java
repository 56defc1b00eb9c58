package com.tallenia.mms.net;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * What the device tells about itself: its API level, usage access and the app in the
 * foreground.
 */
public final class DeviceInfo {

    /** How far back the usage events are read for the foreground app. */
    private static final long FOREGROUND_WINDOW_MS = 60 * 60 * 1000L;

    private final Activity activity;

    public DeviceInfo(Activity activity) {
        this.activity = activity;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /** Whether usage access is granted to this app. */
    public boolean hasRequiredPermission() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** The package of the app that last came to the foreground, or null. */
    public String getForegroundPackage() {
        UsageStatsManager usage = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usage.queryEvents(now - FOREGROUND_WINDOW_MS, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }

    /** The label of the app in the foreground, or null. */
    public String getForegroundLabel() {
        String packageName = getForegroundPackage();
        if (packageName == null) {
            return null;
        }
        PackageManager pm = activity.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
