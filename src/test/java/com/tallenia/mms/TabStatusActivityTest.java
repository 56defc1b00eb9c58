/*
 * Robolectric tests for the status tab. They log in with logIn(0) or logIn(1), open tab 0 and
 * check the engine, defogger, remaining time and title texts after the automatic refresh. They
 * also cover the refresh button and its countdown, the error dialogs, the back key and the
 * settings button. The static helpers here read texts and the top dialog and check logouts, and
 * TabSettingPreferenceTest calls them as well. Results are awaited with waitUntil on the expected
 * text or request, never asserted right after a click.
 */
package com.tallenia.mms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tallenia.mms.activity.LoginActivity;
import com.tallenia.mms.activity.MainActivity;
import com.tallenia.mms.activity.TabSettingPreference;
import com.tallenia.mms.activity.TabStatusActivity;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import vehicle.VehicleServer;

public class TabStatusActivityTest extends AppTest {
    /**
     * One back-key-down event, reused for both presses in the back key test.
     */
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    static String text(android.app.Activity a, int id) {
        // The cast fails when id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The logout reached the stand-in and the login screen opened in place of the screen. */
    static void loggedOut(android.app.Activity a, VehicleServer server, int count) {
        // The wait uses peek, which leaves the intent queued; getNextStartedActivity then takes it
        // to check it opens the login screen. count is the total number of logouts the server must
        // have seen so far.
        waitUntil("login", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(count, server.getLogoutCount());
        assertTrue(a.isFinishing());
    }

    /**
     * Fails when no AlertDialog shows, so callers wait for its message first.
     */
    static void ok() {
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The message of the alert on top, or "". */
    static String dialogMessage() {
        // Gives "" for no dialog, a non-alert dialog or an alert without a message, so waits can
        // call equals on the result without a null check.
        return shownDialog() instanceof AlertDialog && shadowOf((AlertDialog) shownDialog()).getMessage() != null
                ? shadowOf((AlertDialog) shownDialog()).getMessage().toString() : "";
    }

    String resupdateId() {
        // Null until the server has received any resupdate request.
        return server.lastRequest("resupdate") == null ? null : server.lastRequest("resupdate").get("trackingId");
    }

    TabStatusActivity openStatus() {
        TabStatusActivity tab = openTab(logIn(0), 0, TabStatusActivity.class).get();
        // After logIn(0), the engine text must settle on status_off.
        waitUntil("engine off", () -> text(tab, R.id.textViewEngine).equals(tab.getString(R.string.status_off)));
        return tab;
    }

    /** Engine start chosen as login action, which sends the login password in place of the PIN. */
    ActivityController<TabStatusActivity> startEngineByLogin() {
        // After logIn(1), the engine text must reach status_on.
        ActivityController<TabStatusActivity> tab = openTab(logIn(1), 0, TabStatusActivity.class);
        waitUntil("engine on", () -> text(tab.get(), R.id.textViewEngine).equals(context.getString(R.string.status_on)));
        return tab;
    }

    @Test
    public void refreshesAfterLogin() {
        TabStatusActivity tab = openStatus();
        // The login refresh must be followed by a command poll with the same tracking id and a car
        // info request.
        assertNotNull(resupdateId());
        assertEquals(resupdateId(), server.lastRequest("command").get("trackingId"));
        assertNotNull(server.lastRequest("carinfo"));
        assertEquals(NICKNAME, text(tab, R.id.textViewHomeTitle));
        // With the engine off, the defogger and remaining time show "--".
        assertEquals("--", text(tab, R.id.textViewDefogger));
        assertEquals("--", text(tab, R.id.textRemainTime));
        waitUntil("no dialog", () -> shownDialog() == null);
    }

    @Test
    public void loginActionStartsEngine() throws Exception {
        TabStatusActivity tab = startEngineByLogin().get();
        assertTrue(server.isEngineRunning());
        // The expected pin is SHA-256 over the password followed by the server's auth info,
        // written as lowercase hex.
        String pin = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest((PASSWORD + server.getAuthInfo()).getBytes("UTF-8")));
        assertEquals(pin, server.lastRequest("enginestart").get("pin"));
        // With no idle setting saved, the request carries "10".
        assertEquals("10", server.lastRequest("enginestart").get("idleTime"));
        assertEquals(tab.getString(R.string.status_defogger_off), text(tab, R.id.textViewDefogger));
        waitUntil("no progress", () -> shownDialog() == null);
    }

    @Test
    public void refreshButtonShowsRunningEngineAndCountsDown() {
        // Saving "1" under set_rDef before login makes the defogger text show on later.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.set_rDef), "1").commit();
        TabStatusActivity tab = startEngineByLogin().get();
        String before = resupdateId();
        tab.findViewById(R.id.buttonRefresh).performClick();
        // The new refresh is told apart from the login one by a different tracking id.
        waitUntil("new refresh", () -> resupdateId() != null && !resupdateId().equals(before));
        String id = resupdateId();
        waitUntil("polled", () -> id.equals(server.lastRequest("command").get("trackingId")));
        waitUntil("shown", () -> shownDialog() == null && text(tab, R.id.textRemainTime).endsWith("left"));
        assertEquals(tab.getString(R.string.status_on), text(tab, R.id.textViewEngine));
        assertEquals(tab.getString(R.string.status_defogger_on), text(tab, R.id.textViewDefogger));
        assertEquals(NICKNAME, text(tab, R.id.textViewHomeTitle));
        // The remaining time text starts with whole minutes, for example "10 … left", and that
        // number must be 10 or 11.
        int minutes = Integer.parseInt(text(tab, R.id.textRemainTime).split(" ")[0]);
        assertTrue(minutes >= 10 && minutes <= 11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After 60 s the countdown must show one minute fewer, for example 10 then 9, using the
        // plural with minutes − 1 as both count and argument.
        assertEquals(tab.getResources().getQuantityString(R.plurals.status_remainright, minutes - 1, minutes - 1),
                text(tab, R.id.textRemainTime));
        // When the remaining time runs out, the status is fetched again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(minutes * 60));
        waitUntil("refresh at the end", () -> !id.equals(resupdateId()));
    }

    @Test
    public void checkedErrors() {
        TabStatusActivity tab = openStatus();
        // The vehicle does not answer: 9999 → dialog 99.
        server.vehicleAnswers = false;
        tab.findViewById(R.id.buttonRefresh).performClick();
        waitUntil("99", () -> dialogMessage().equals(tab.getString(R.string.dialogmsg_serverbusy)));
        ok();
        // Offline: dialog 22.
        ConnectivityManager cm = (ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is saved so it can be restored after the offline case.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tab.findViewById(R.id.buttonRefresh).performClick();
        waitUntil("22", () -> dialogMessage().equals(tab.getString(R.string.dialogmsg_comneterr)));
        ok();
        shadowOf(cm).setActiveNetworkInfo(network);
        // The server lost the session: dialog 12, whose OK logs out and opens the login screen.
        server.stop();
        server = VehicleServer.start(18080, ID, PASSWORD, PIN, NICKNAME);
        tab.findViewById(R.id.buttonRefresh).performClick();
        waitUntil("12", () -> dialogMessage().equals(tab.getString(R.string.dialogmsg_authexpired)));
        ok();
        loggedOut(tab, server, 1);
    }

    @Test
    public void backKeyLogsOut() {
        TabStatusActivity tab = openStatus();
        // onKeyDown must consume the back key and show dialog 0. Negative keeps the tab and sends
        // no logout.
        assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        waitUntil("dialog 0", () -> dialogMessage().equals(tab.getString(R.string.dialogmsg_backkey)));
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tab.isFinishing());
        assertEquals(0, server.getLogoutCount());
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        waitUntil("dialog 0", () -> dialogMessage().equals(tab.getString(R.string.dialogmsg_backkey)));
        ok();
        // Yes logs out once, clears the server's auth info and finishes without starting the login
        // screen, unlike the error dialogs.
        waitUntil("finished", tab::isFinishing);
        assertEquals(1, server.getLogoutCount());
        assertNull(server.getAuthInfo());
        assertNull(shadowOf(tab).getNextStartedActivity());
    }

    @Test
    public void settingsButtonOpensSettings() {
        TabStatusActivity tab = openStatus();
        // The settings button must start TabSettingPreference.
        tab.findViewById(R.id.settingButton_home).performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(TabSettingPreference.class.getName(), next.getComponent().getClassName());
    }
}
