/*
 * Handler callback for the start tab that reacts to message codes. Codes 2 and 16 switch the
 * parent MainActivity back to its first tab, and code 2 also clears the logged-in flag. Every
 * other code marks data as not loaded and disables the buttons through updateButtons(false).
 * Before that, code 14 shows an alert chosen by engineOn and engineResponse.
 */
package com.tallenia.mms.activity;

import android.os.Message;
import android.widget.TabHost;

import com.tallenia.mms.util.AppUtils;

final class MainTabMessageHandler
        implements android.os.Handler.Callback
{

    MainTabMessageHandler(TabStartActivity parent)
    {
        activity = parent;
    }

    public final boolean handleMessage(Message message)
    {
        activity.getApplicationContext();
        AppUtils.logDebug();
        if (message.what == 2 || message.what == 16) {
            if (message.what == 2) {
                activity.app.setLoggedIn(false);
            }
            // The parent must be a MainActivity, or this cast throws.
            MainActivity parent = (MainActivity) activity.getParent();
            TabHost tabHost = parent.getTabHost();
            tabHost.setCurrentTab(0);
        } else {
            if (message.what == 14) {
                if (activity.engineOn) {
                    // When engineOn is true, engineResponse must be non-null here, or equals
                    // throws.
                    if (activity.engineResponse.equals("APA-0020")) {
                        activity.showAlertDialog(56);
                    } else if (activity.engineResponse.equals("APA-0016")) {
                        activity.showAlertDialog(55);
                    } else if (activity.engineResponse.equals("APA-0031")) {
                        activity.showAlertDialog(86);
                    } else {
                        activity.showAlertDialog(32);
                    }
                } else {
                    activity.showAlertDialog(24);
                }
            }
            activity.app.setDataLoaded(false);
            activity.updateButtons(false);
        }
        // The method returns true on every path, so each message counts as handled.
        return true;
    }

    final TabStartActivity activity;
}
