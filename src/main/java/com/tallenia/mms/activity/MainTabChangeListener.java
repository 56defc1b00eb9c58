/*
 * Reacts to tab switches on the main screen, and every switch first clears the app's wifi-checked
 * flag. Selecting the tab whose id equals ResponseKeys.tags[4] starts a service history fetch and
 * leaves the orientation unspecified, except below API level 8 (FROYO), where it forces landscape.
 * Any other tab locks the screen to portrait.
 */
package com.tallenia.mms.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.widget.TabHost;

import com.tallenia.mms.net.DeviceInfo;
import com.tallenia.mms.net.ResponseKeys;
import com.tallenia.mms.util.AppUtils;

final class MainTabChangeListener implements
        TabHost.OnTabChangeListener {

    final MainActivity  activity;
    
    MainTabChangeListener(MainActivity act) {
        activity = act;
    }

    @Override
    public final void onTabChanged(String tabId) {
        activity.app.setWifiChecked(false);
        
        if (tabId.equals(ResponseKeys.tags[4])) {
            activity.getApplicationContext();
            AppUtils.log();
            activity.startGetServiceHistory();
            if (DeviceInfo.getApiLevel() < Build.VERSION_CODES.FROYO) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
    }

}
