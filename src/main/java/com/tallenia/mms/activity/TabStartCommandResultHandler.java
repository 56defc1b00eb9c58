/*
 * Handler callback that turns the final commandResultCode of a remote command into UI changes on
 * the start screen. It first stops the shared pollTimer so no further status polls run. A code of
 * "1" marks data as loaded and refreshes the buttons with pendingStart. APP-0007, APA-0009,
 * APA-0030, APA-0011 and APA-0002 show an alert and return at once. "9999" and "APA-0028" also
 * dismiss the progress dialog, clear the keep-screen-on flag and clear busy. Any other code, or
 * null, shows an alert chosen by code, engineOn and VehicleApi.lastFactorialCode, then marks data
 * as loaded and disables the buttons.
 */
package com.tallenia.mms.activity;

import android.os.Message;
import android.view.WindowManager;

import com.tallenia.mms.net.VehicleApi;
import com.tallenia.mms.util.AppUtils;

final class TabStartCommandResultHandler
        implements android.os.Handler.Callback
{

    TabStartCommandResultHandler(TabStartActivity parent)
    {
        activity = parent;
    }

    public final boolean handleMessage(Message message)
    {
        activity.getApplicationContext();
        AppUtils.logDebug();
        // The null check lets this teardown run safely even after CommandStatusPollTask has
        // already nulled the timer.
        if (activity.pollTimer != null) {
            activity.getApplicationContext();
            AppUtils.logDebug();
            activity.pollTimer.cancel();
            activity.pollTimer.purge();
            activity.pollTimer = null;
        }
        if (activity.commandResultCode != null) {
            // The success path returns early, so the final updateButtons(false) is skipped and the
            // buttons follow pendingStart instead.
            if (activity.commandResultCode.equals("1")) {
                activity.app.setDataLoaded(true);
                activity.updateButtons(activity.pendingStart);
                return true;
            }
            // These early returns show only an alert and leave dataLoaded, busy and the buttons as
            // they were.
            if (activity.commandResultCode.equals("APP-0007")
                    || activity.commandResultCode.equals("APA-0009")
                    || activity.commandResultCode.equals("APA-0030")) {
                activity.showAlertDialog(11);
                return true;
            } else if (activity.commandResultCode.equals("APA-0011")) {
                activity.showAlertDialog(13);
                return true;
            } else if (activity.commandResultCode.equals("APA-0002")) {
                activity.showAlertDialog(12);
                return true;
            } else if (activity.commandResultCode.equals("9999")
                    || activity.commandResultCode.equals("APA-0028")) {
                if (activity.progressDialog != null) {
                    activity.dismissAlertDialog(102);
                    activity.progressDialog = null;
                    activity.app.setWifiChecked(false);
                }
                // let the screen turn off again
                activity.getParent().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // busy is cleared only on this path, not for the other failure codes handled in
                // this method.
                activity.busy = false;
                if (activity.commandResultCode.equals("APA-0028")) {
                    activity.showAlertDialog(42);
                    return true;
                } else if (activity.commandResultCode.equals("9999")) {
                    activity.showAlertDialog(99);
                    return true;
                } else if (activity.engineOn) {
                    activity.showAlertDialog(32);
                    return true;
                } else {
                    activity.showAlertDialog(24);
                    return true;
                }
            } else {
                // CMA-0016 shows an alert only when engineOn is true. With the engine off nothing
                // is shown, but the final steps still run.
                if (activity.commandResultCode.equals("CMA-0016")) {
                    if (activity.engineOn) {
                        activity.showAlertDialog(60);
                    }
                } else if (!activity.commandResultCode.equals("CMA-0029")
                        && !activity.commandResultCode.equals("CMA-0035")
                        && !activity.commandResultCode.equals("SYS-0002")) {
                    if (activity.commandResultCode.equals("CMA-0040")) {
                        activity.showAlertDialog(62);
                    } else if (activity.commandResultCode.equals("CMA-0041")) {
                        activity.showAlertDialog(63);
                    } else if (activity.commandResultCode.equals("CMA-0042")) {
                        activity.showAlertDialog(64);
                    } else if (activity.commandResultCode.equals("CMA-0044")) {
                        activity.showAlertDialog(65);
                    } else if (activity.commandResultCode.equals("CMA-0051")) {
                        activity.showAlertDialog(70);
                    } else if (activity.commandResultCode.equals("CMR-0002")) {
                        if (activity.engineOn) {
                            activity.showAlertDialog(72);
                        } else {
                            activity.showAlertDialog(71);
                        }
                    } else if (activity.commandResultCode.equals("CMR-0003")) {
                        // CMR-0003 also reads VehicleApi.lastFactorialCode, which must be
                        // non-null. With the engine off, eight codes map to their own alerts (for
                        // example "0F" gives 124) and anything else gives 24. With the engine on,
                        // only "0F" differs, giving 125 instead of 32.
                        if (!activity.engineOn) {
                            if (VehicleApi.lastFactorialCode.equals("26")) {
                                activity.showAlertDialog(76);
                            } else if (VehicleApi.lastFactorialCode.equals("27")) {
                                activity.showAlertDialog(77);
                            } else if (VehicleApi.lastFactorialCode.equals("28")) {
                                activity.showAlertDialog(78);
                            } else if (VehicleApi.lastFactorialCode.equals("29")) {
                                activity.showAlertDialog(79);
                            } else if (VehicleApi.lastFactorialCode.equals("47")) {
                                activity.showAlertDialog(121);
                            } else if (VehicleApi.lastFactorialCode.equals("3A")) {
                                activity.showAlertDialog(122);
                            } else if (VehicleApi.lastFactorialCode.equals("45")) {
                                activity.showAlertDialog(123);
                            } else if (VehicleApi.lastFactorialCode.equals("0F")) {
                                activity.showAlertDialog(124);
                            } else {
                                activity.showAlertDialog(24);
                            }
                        } else if (!VehicleApi.lastFactorialCode.equals("0F")) {
                            activity.showAlertDialog(32);
                        } else {
                            activity.showAlertDialog(125);
                        }
                    } else if (activity.engineOn) {
                        activity.showAlertDialog(32);
                    } else {
                        activity.showAlertDialog(24);
                    }
                } else if (activity.engineOn) {
                    activity.showAlertDialog(82);
                } else {
                    activity.showAlertDialog(81);
                }
            }
        } else {
            // A null result code shows alert 23 and still runs the final steps below.
            activity.showAlertDialog(23);
        }
        // Shared exit for every branch that did not return: data is marked as loaded and the
        // buttons are refreshed with false.
        activity.app.setDataLoaded(true);
        activity.updateButtons(false);
        return true;
    }

    final TabStartActivity activity;
}
