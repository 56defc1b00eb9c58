/*
 * Robolectric tests for the panic tab. Each test logs in against the test server and opens tab 3.
 * It then drives the panic button, its confirm and result dialogs, the back key and the settings
 * button, and checks the requests the server saw, the status lines and the values left in the
 * app's named preference file. Dialogs are looked up through the fragment manager by the tag
 * "AlertDialog" plus their id, so a helper only sees a dialog while it is showing. Each press
 * waits for its dialog to close before the test goes on. The stored tracking id is read only after
 * pausing the tab.
 */
package com.tallenia.mms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tallenia.mms.activity.LoginActivity;
import com.tallenia.mms.activity.MainActivity;
import com.tallenia.mms.activity.TabPanicActivity;
import com.tallenia.mms.activity.TabSettingPreference;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class TabPanicActivityTest extends AppTest {

    /**
     * Logs in with logIn(0) and opens tab index 3. It returns the controller rather than the
     * activity so tests can pause and resume the tab.
     */
    private ActivityController<TabPanicActivity> open() {
        MainActivity main = logIn(0);
        return openTab(main, 3, TabPanicActivity.class);
    }

    /**
     * This is the app's named preference file, not the default one. The panic state, tracking id,
     * display date and auth info checked below live here.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE);
    }

    /** The tab's dialog of that id while it shows, or null. */
    private static Dialog dialog(TabPanicActivity tab, int id) {
        // The fragment tag is "AlertDialog" plus the id, for example "AlertDialog138". A fragment
        // whose dialog is dismissed but not yet removed still yields null, because isShowing is
        // checked too.
        DialogFragment f = (DialogFragment) tab.getSupportFragmentManager().findFragmentByTag("AlertDialog" + id);
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f.getDialog() : null;
    }

    private static String message(TabPanicActivity tab, int id) {
        // The cast fails when dialog id is not showing, so callers wait for it first.
        return shadowOf((AlertDialog) dialog(tab, id)).getMessage().toString();
    }

    private static void press(TabPanicActivity tab, int id, int button) {
        ((AlertDialog) dialog(tab, id)).getButton(button).performClick();
        // Waiting for the close keeps the next step from finding the old dialog, such as the
        // dialog 138 that sound opens again right after a Negative press.
        waitUntil("dialog " + id + " to close", () -> dialog(tab, id) == null);
    }

    private static String status2(TabPanicActivity tab) {
        TextView t = tab.findViewById(R.id.textViewPanicStatus2);
        // A hidden second status line reads as "", the same as an empty one, so tests can compare
        // against "" in both cases.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    /** Taps the panic button and answers dialog 138 with Yes. */
    private void sound(TabPanicActivity tab) {
        // Pressing Yes sends the panic. Pressing No sends nothing, as soundPanicAlarm checks.
        tab.findViewById(R.id.buttonPanic).performClick();
        waitUntil("dialog 138", () -> dialog(tab, 138) != null);
        assertEquals(tab.getString(R.string.dialogmsg_ons67), message(tab, 138));
        press(tab, 138, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void soundPanicAlarm() {
        ActivityController<TabPanicActivity> c = open();
        TabPanicActivity tab = c.get();
        assertTrue(tab.findViewById(R.id.buttonPanic).isEnabled());
        tab.findViewById(R.id.buttonPanic).performClick();
        waitUntil("dialog 138", () -> dialog(tab, 138) != null);
        // Negative on the confirm dialog must leave the server without any panic request.
        press(tab, 138, DialogInterface.BUTTON_NEGATIVE);
        assertNull(server.lastRequest("panic"));
        sound(tab);
        // Dialog 111 must be showing right after the confirm closes, and must be gone once the
        // panic-on text appears.
        assertNotNull(dialog(tab, 111));
        waitUntil("panic on shown", () -> tab.getString(R.string.statusmsg_panicon).equals(status2(tab)));
        assertTrue(server.isPanicOn());
        assertEquals(server.getAuthInfo(), server.lastRequest("panic").get("authInfo"));
        // The command poll must reuse the tracking id that the panic request carried.
        assertEquals(server.lastRequest("panic").get("trackingId"), server.lastRequest("command").get("trackingId"));
        assertNotNull(server.lastRequest("carinfo"));
        assertNull(dialog(tab, 111));
        // After the panic-on result, the saved panic alarm state must be "2".
        assertEquals("2", prefs().getString(context.getString(R.string.prefs_panicAlarmState), null));
        // The finished command is not kept to be polled again.
        c.pause();
        assertNull(prefs().getString(context.getString(R.string.prefs_trackingId), null));
    }

    @Test
    public void pausedPanicIsPolledOnResume() {
        ActivityController<TabPanicActivity> c = open();
        TabPanicActivity tab = c.get();
        sound(tab);
        // The tab is paused after the panic request went out but before any command poll, so a
        // pending id is left to persist.
        waitUntil("panic sent", () -> server.lastRequest("panic") != null);
        c.pause();
        assertEquals(server.lastRequest("panic").get("trackingId"),
                prefs().getString(context.getString(R.string.prefs_trackingId), null));
        // No poll has happened yet, so the resume below is what must poll the stored id.
        assertNull(server.lastRequest("command"));
        c.resume();
        // On resume, dialog 111 shows again and the stored id is polled to the end, after which
        // the key is cleared.
        assertNotNull(dialog(tab, 111));
        waitUntil("panic on shown", () -> tab.getString(R.string.statusmsg_panicon).equals(status2(tab)));
        assertTrue(server.isPanicOn());
        assertNull(prefs().getString(context.getString(R.string.prefs_trackingId), null));
    }

    @Test
    public void noPanicPermission() {
        // Setting authPanicAlarm to "0" before login disables the button and puts the no-auth text
        // in the first status line.
        server.authPanicAlarm = "0";
        TabPanicActivity tab = open().get();
        TextView status = tab.findViewById(R.id.textViewPanicStatus);
        assertFalse(tab.findViewById(R.id.buttonPanic).isEnabled());
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(tab.getString(R.string.panic_msg_noauth), status.getText().toString());
    }

    @Test
    public void statusShownForItsTime() {
        ActivityController<TabPanicActivity> c = open();
        TabPanicActivity tab = c.get();
        c.pause();
        // Worked case: state "1" with a display date 177 s ago leaves 3 s of the 180 s display
        // time. The panic-off text therefore shows on resume, and a 4 s idle runs past its end.
        prefs().edit().putString(context.getString(R.string.prefs_panicAlarmState), "1")
                .putLong(context.getString(R.string.prefs_panicDispDate), System.currentTimeMillis() - 177000L).commit();
        c.resume();
        assertEquals(tab.getString(R.string.statusmsg_panicoff), status2(tab));
        // The countdown hides it when its 180 s are over.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals("", status2(tab));
        // Only the second line is hidden; the first stays visible.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.textViewPanicStatus).getVisibility());
        c.pause();
        prefs().edit().putString(context.getString(R.string.prefs_panicAlarmState), "2").commit();
        c.resume();
        // With state "2" on resume, the second line's text must be empty. The raw text is read
        // because status2 would also give "" for a hidden view.
        assertEquals("", ((TextView) tab.findViewById(R.id.textViewPanicStatus2)).getText().toString());
    }

    @Test
    public void loginActionPanicRunsOnArrival() {
        MainActivity main = logIn(5);
        // logIn(5) must land on tab 3 by itself.
        assertEquals(3, main.getTabHost().getCurrentTab());
        TabPanicActivity tab = openTab(main, 3, TabPanicActivity.class).get();
        // The panic runs without the confirm dialog 138 and goes straight to dialog 111.
        assertNull(dialog(tab, 138));
        assertNotNull(dialog(tab, 111));
        waitUntil("panic on shown", () -> tab.getString(R.string.statusmsg_panicon).equals(status2(tab)));
        assertTrue(server.isPanicOn());
    }

    @Test
    public void vehicleErrors() {
        ActivityController<TabPanicActivity> c = open();
        TabPanicActivity tab = c.get();
        // When the server does not answer for the vehicle, the send must end in dialog 99 with the
        // server-busy text, without dialog 111 and with no panic.
        server.vehicleAnswers = false;
        sound(tab);
        waitUntil("dialog 99", () -> dialog(tab, 99) != null);
        assertNull(dialog(tab, 111));
        assertEquals(tab.getString(R.string.dialogmsg_serverbusy), message(tab, 99));
        press(tab, 99, DialogInterface.BUTTON_POSITIVE);
        assertFalse(server.isPanicOn());
        server.vehicleAnswers = true;
        // With the vehicle answering but command results lost, the poll gives up with dialog 23
        // and closes dialog 111. Pausing afterwards stores no tracking id.
        server.commandResultsLost = true;
        sound(tab);
        waitUntil("poll give-up 23", () -> dialog(tab, 23) != null);
        waitUntil("progress closed", () -> dialog(tab, 111) == null);
        assertFalse(server.isPanicOn());
        c.pause();
        assertNull(prefs().getString(context.getString(R.string.prefs_trackingId), null));
    }

    @Test
    public void refusedSends() {
        ActivityController<TabPanicActivity> c = open();
        TabPanicActivity tab = c.get();
        // Permission is revoked after the tab opened, so the button still works and the refusal
        // comes back from the server as dialog 113.
        server.authPanicAlarm = "0";
        sound(tab);
        waitUntil("dialog 113", () -> dialog(tab, 113) != null);
        assertNull(dialog(tab, 111));
        assertEquals(tab.getString(R.string.dialogmsg_ons38), message(tab, 113));
        press(tab, 113, DialogInterface.BUTTON_POSITIVE);
        c.pause();
        assertNull(prefs().getString(context.getString(R.string.prefs_trackingId), null));
        // A stale auth info is written while the tab is paused, so the resumed tab sends it. The
        // send then gets dialog 12, whose OK logs out once and opens the login screen.
        prefs().edit().putString(context.getString(R.string.prefs_authinfo), "stale").commit();
        c.resume();
        sound(tab);
        waitUntil("dialog 12", () -> dialog(tab, 12) != null);
        assertEquals(tab.getString(R.string.dialogmsg_authexpired), message(tab, 12));
        ((AlertDialog) dialog(tab, 12)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("login screen", () -> tab.isFinishing());
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, server.getLogoutCount());
    }

    @Test
    public void backKeyLogsOut() {
        TabPanicActivity tab = open().get();
        // The back key shows dialog 0. No keeps the tab. Yes logs out once, clears the server's
        // auth info and finishes without starting another activity.
        tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil("dialog 0", () -> dialog(tab, 0) != null);
        assertEquals(tab.getString(R.string.dialogmsg_backkey), message(tab, 0));
        press(tab, 0, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(tab.isFinishing());
        tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil("dialog 0", () -> dialog(tab, 0) != null);
        press(tab, 0, DialogInterface.BUTTON_POSITIVE);
        waitUntil("finished", () -> tab.isFinishing());
        assertEquals(1, server.getLogoutCount());
        assertNull(server.getAuthInfo());
        assertNull(shadowOf(tab).getNextStartedActivity());
    }

    @Test
    public void settingsButton() {
        TabPanicActivity tab = open().get();
        // The settings button must start TabSettingPreference.
        tab.findViewById(R.id.settingButton_panic).performClick();
        assertEquals(TabSettingPreference.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }
}
