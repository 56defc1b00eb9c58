/*
 * Robolectric tests for the settings screen. The screen is reached by logging in, opening the
 * status tab and pressing its settings button, then building the settings activity from the intent
 * that button started. Helpers find preferences on the PreferenceFragment in android.R.id.content
 * and tap them through that fragment's ListView, so each tap goes through the list's item click
 * handling. The tests check summaries, values saved in the default shared preferences and values
 * sent in the next enginestart request. They also check the pages and apps that entries open,
 * logout after error dialogs, and how the status poll reacts to a phone call and to the engine's
 * remaining time.
 */
package com.tallenia.mms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.tallenia.mms.activity.TabSettingPreference;
import com.tallenia.mms.activity.TabStatusActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import vehicle.VehicleServer;

public class TabSettingPreferenceTest extends AppTest {

    /** Logs in and opens the settings screen with the status tab's settings button. */
    ActivityController<TabSettingPreference> openSettings(int loginAction) {
        // Tab index 0 is the status tab. The wait requires the engine text for the login action
        // (status_on for 1, status_off otherwise) and no dialog, so the login refresh has finished
        // before the button is pressed.
        ActivityController<TabStatusActivity> status = openTab(logIn(loginAction), 0, TabStatusActivity.class);
        String shown = context.getString(loginAction == 1 ? R.string.status_on : R.string.status_off);
        waitUntil("status", () -> shown.equals(TabStatusActivityTest.text(status.get(), R.id.textViewEngine)) && shownDialog() == null);
        status.get().findViewById(R.id.settingButton_home).performClick();
        Intent intent = shadowOf(status.get()).getNextStartedActivity();
        // The status tab is paused before the settings activity is built from its intent and set
        // up. The idle then runs anything posted during setup.
        status.pause();
        ActivityController<TabSettingPreference> settings = Robolectric.buildActivity(TabSettingPreference.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    static PreferenceScreen screen(TabSettingPreference a) {
        // The cast fails if anything other than a PreferenceFragment holds android.R.id.content.
        return ((PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
    }

    static Preference find(TabSettingPreference a, int key) {
        // Keys are string resources, so key is turned into its text before the lookup.
        return screen(a).findPreference(a.getText(key));
    }

    /** Taps the entry as a user would. */
    static void click(TabSettingPreference a, Preference p) {
        ListView list = a.findViewById(android.R.id.list);
        // The adapter is searched by identity for the preference's row, and that position is
        // clicked. fail reports a preference that has no row in the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == p) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no entry " + p.getKey());
    }

    /** Taps a list entry and picks the item. */
    static void choose(TabSettingPreference a, int key, int item) {
        click(a, find(a, key));
        // The list preference opens an AlertDialog of items, and clickOnItem picks by index. For
        // example, 0 on set_dist saves the valuek value and shows the itemk summary.
        shadowOf((AlertDialog) shownDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String saved(int key) {
        // Reads the default shared preferences, where the settings screen stores its choices, not
        // the app's named file.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(key), null);
    }

    String started(TabSettingPreference a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Takes the next started intent off the queue and returns its data URI, or null when
        // nothing was started.
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void distanceUnit() {
        TabSettingPreference a = openSettings(0).get();
        // Before any choice, the summary shows the itemm text.
        assertEquals(a.getString(R.string.setting_dist_itemm), find(a, R.string.set_dist).getSummary().toString());
        choose(a, R.string.set_dist, 0);
        assertEquals(a.getString(R.string.setting_dist_itemk), find(a, R.string.set_dist).getSummary().toString());
        assertEquals(a.getString(R.string.setting_dist_valuek), saved(R.string.set_dist));
    }

    @Test
    public void rearDefoggerReachesNextEngineStart() {
        TabSettingPreference a = openSettings(0).get();
        // The choice must outlast the screen: a second login with action 1 sends the ON value as
        // rDef in its enginestart request.
        choose(a, R.string.set_rDef, 0);
        assertEquals(a.getString(R.string.setting_defogger_item_ON), find(a, R.string.set_rDef).getSummary().toString());
        openSettings(1);
        assertEquals(a.getString(R.string.setting_defogger_value_ON), server.lastRequest("enginestart").get("rDef"));
        assertTrue(server.isDefoggerOn());
    }

    @Test
    public void idleTimeReachesNextEngineStart() {
        TabSettingPreference a = openSettings(0).get();
        // Item 1 maps to the 20 min entry, and the same check runs on the idleTime field.
        choose(a, R.string.set_idleTime, 1);
        assertEquals(a.getString(R.string.setting_idle_item_20min), find(a, R.string.set_idleTime).getSummary().toString());
        openSettings(1);
        assertEquals(a.getString(R.string.setting_idle_value_20min), server.lastRequest("enginestart").get("idleTime"));
    }

    @Test
    public void linksOpenPages() {
        TabSettingPreference a = openSettings(0).get();
        // Each pair holds a preference key and the URL that tapping it must start as the intent's
        // data.
        int[][] links = {{R.string.set_manual, R.string.url_manual}, {R.string.set_faq, R.string.url_faq},
                {R.string.set_eula, R.string.url_eula}, {R.string.set_portal, R.string.url_portal}};
        for (int[] link : links) {
            click(a, find(a, link[0]));
            assertEquals(a.getString(link[1]), started(a));
        }
    }

    @Test
    public void companionAppOrStorePage() {
        TabSettingPreference a = openSettings(0).get();
        // With no companion app installed, tapping opens a market URI whose id parameter is the
        // app's package.
        Preference companion = screen(a).getPreference(3); // the companion app entry
        click(a, companion);
        Uri store = Uri.parse(started(a));
        assertEquals("market", store.getScheme());
        String pkg = store.getQueryParameter("id");
        // Registering pkg + ".app.SplashScreen" makes the next tap launch that activity directly
        // instead of the store.
        ComponentName app = new ComponentName(pkg, pkg + ".app.SplashScreen");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
        click(a, companion);
        assertEquals(app, shadowOf(a).getNextStartedActivity().getComponent());
        // In Canada the entry is not there.
        server.country = "CA";
        TabSettingPreference ca = openSettings(0).get();
        // Position 3 then holds the manual entry.
        assertEquals(a.getString(R.string.set_manual), screen(ca).getPreference(3).getKey());
    }

    @Test
    public void versionShown() throws Exception {
        TabSettingPreference a = openSettings(0).get();
        // The version summary must equal the versionName of the installed package.
        assertEquals(a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName,
                find(a, R.string.set_version).getSummary().toString());
    }

    @Test
    public void logout() {
        TabSettingPreference a = openSettings(0).get();
        click(a, find(a, R.string.set_logout));
        // The logout entry must log out exactly once and replace the screen with the login screen.
        TabStatusActivityTest.loggedOut(a, server, 1);
        assertNull(server.getAuthInfo());
    }

    @Test
    public void errorDialogsLogOut() {
        ActivityController<TabSettingPreference> c = openSettings(0);
        // The session expired on the server: the car info reload on return shows 12.
        server.stop();
        // A fresh server on the same port with the same account knows no session for the old auth
        // info.
        server = VehicleServer.start(18080, ID, PASSWORD, PIN, NICKNAME);
        // Back-dating the car info fetch by 7,200,000 ms (2 h) makes the return to the screen
        // reload it.
        context.getSharedPreferences(context.getString(R.string.preference_name), 0).edit()
                .putLong(context.getString(R.string.prefs_centerInfoGetDate), System.currentTimeMillis() - 7200000L).commit();
        // Pause, resume and window focus together drive the reload, which runs into dialog 12.
        c.pause().resume().windowFocusChanged(true);
        TabSettingPreference a = c.get();
        waitUntil("12", () -> shownDialog() instanceof AlertDialog && a.getString(R.string.dialogmsg_authexpired)
                .equals(String.valueOf(shadowOf((AlertDialog) shownDialog()).getMessage())));
        TabStatusActivityTest.ok();
        TabStatusActivityTest.loggedOut(a, server, 1);
        int count = 1;
        // Types 11 and 13 are shown directly on new settings activities. Each OK must log out once
        // more, so the expected count goes 2, then 3.
        for (int type : new int[] {11, 13}) {
            TabSettingPreference b = Robolectric.buildActivity(TabSettingPreference.class).setup().get();
            b.showAlertDialog(type);
            shadowOf(Looper.getMainLooper()).idle();
            TabStatusActivityTest.ok();
            TabStatusActivityTest.loggedOut(b, server, ++count);
        }
    }

    @Test
    public void callStopsStatusPoll() {
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE; // the call listener is on in debug builds
        ActivityController<TabSettingPreference> c = openSettings(1);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // While the phone is ringing, 11 minutes of idle time pass with no resupdate request.
        // After the call ends, the same span must bring one, and the screen stays open.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11 * 60));
        assertNull(server.lastRequest("resupdate"));
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11 * 60));
        waitUntil("poll again", () -> server.lastRequest("resupdate") != null);
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void statusRefreshWhileEngineRuns() {
        openSettings(1);
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_name), 0);
        // The fetch time is noted first so the wait below can tell when a newer car info fetch was
        // stored.
        long fetched = prefs.getLong(context.getString(R.string.prefs_centerInfoGetDate), 0);
        // The mode 6 refresh starts when the engine's remaining time is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11 * 60));
        waitUntil("resupdate", () -> server.lastRequest("resupdate") != null);
        String id = server.lastRequest("resupdate").get("trackingId");
        // The refresh's tracking id must be polled by a command request and a new car info fetch
        // time saved, with no dialog left open.
        waitUntil("polled, car info", () -> id.equals(server.lastRequest("command").get("trackingId"))
                && prefs.getLong(context.getString(R.string.prefs_centerInfoGetDate), 0) != fetched && shownDialog() == null);
    }
}
