/*
 * Tests the engine tab of MainActivity: starting and stopping the engine with a PIN, resuming a
 * command after the tab is recreated, and the dialog each server or vehicle answer leads to. Each
 * test logs in through AppTest, switches the tab host to tab 1 and starts TabStartActivity with
 * openTab. The MainActivity and the controller are kept in fields so later steps can change tabs
 * or run lifecycle events. Requests run off the main thread, so tests poll with waitUntil for
 * DialogFragments tagged "AlertDialog" plus an id, or for the tab host returning to tab 0. Flags
 * on the test server choose each outcome.
 */
package com.tallenia.mms.activity;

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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tallenia.mms.AppTest;
import com.tallenia.mms.R;
import com.tallenia.mms.util.SettingsStore;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class TabStartActivityTest extends AppTest {

    /**
     * Set by open or by a test that logs in itself. waitStatusTab and returnToTab read main;
     * returnToTab drives the lifecycle through tab.
     */
    private MainActivity main;
    private ActivityController<TabStartActivity> tab;

    /** Logs in, switches to the engine tab and starts its activity. */
    private TabStartActivity open() {
        // The tab host is switched to tab 1 before openTab starts the engine tab's activity.
        main = logIn(0);
        main.getTabHost().setCurrentTab(1);
        tab = openTab(main, 1, TabStartActivity.class);
        return tab.get();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE);
    }

    /** The dialog the activity shows under this id, or null. */
    private static Dialog dialog(BaseActivity a, int id) {
        // Idles first so a dialog posted from a worker is attached. A fragment that exists but
        // whose dialog is closed counts as no dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("AlertDialog" + id);
        Dialog d = f == null ? null : f.getDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static String webText(Dialog d) {
        // Reads the message view of a custom dialog layout, used for dialogs such as 76 where
        // AlertDialog's own message is not the text.
        return ((TextView) d.findViewById(R.id.textMsg)).getText().toString();
    }

    /** Start button, then the PIN typed digit by digit on the passcode page. */
    private static void enterPin(TabStartActivity a, String pin) {
        // The Start button flips to page 1, the passcode page. Nothing is pressed after the
        // digits, so the field alone sends the request once the PIN is complete.
        a.findViewById(R.id.buttonStart).performClick();
        assertEquals(1, ((ViewFlipper) a.findViewById(R.id.viewFlipperEngine)).getDisplayedChild());
        EditText field = a.findViewById(R.id.editTextPasscode);
        for (char c : pin.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private void waitStatusTab(String what) {
        // Tab 0 is the status tab; the tests expect a finished command to move the tab host there.
        waitUntil(what, () -> main.getTabHost().getCurrentTab() == 0);
    }

    /** The user comes back to the engine tab. */
    private void returnToTab() {
        // Pause, resume and window focus replay the lifecycle the tab goes through when the user
        // comes back.
        main.getTabHost().setCurrentTab(1);
        tab.pause().resume().windowFocusChanged(true);
    }

    @Test
    public void startEngine() {
        TabStartActivity a = open();
        // With the right PIN the flipper returns to page 0 and progress dialog 102 shows. Once the
        // status tab is back, the server runs the engine, a car info request was made, 102 is
        // closed and the engine state is "3".
        enterPin(a, PIN);
        assertEquals(0, ((ViewFlipper) a.findViewById(R.id.viewFlipperEngine)).getDisplayedChild());
        assertNotNull(dialog(a, 102));
        waitStatusTab("back to the status tab");
        assertTrue(server.isEngineRunning());
        assertNotNull(server.lastRequest("carinfo"));
        assertNull(dialog(a, 102));
        assertEquals("3", SettingsStore.getInstance().getValue(a.getString(R.string.key_engineState)));
    }

    @Test
    public void stopEngine() {
        TabStartActivity a = open();
        enterPin(a, PIN);
        waitStatusTab("engine started");
        returnToTab();
        // Once the engine runs, Stop is visible and Start is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonStop).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.buttonStart).getVisibility());
        server.authEngineStart = "0"; // revoked since login
        // Stop with engine start authority revoked shows dialog 29 and leaves the engine running.
        // With authority back, stop needs no PIN: the page stays 0, progress shows, and the stop
        // request carries no pin.
        a.findViewById(R.id.buttonStop).performClick();
        waitUntil("dialog 29", () -> dialog(a, 29) != null);
        assertEquals(a.getString(R.string.dialogmsg_noauth_stop), shadowOf((AlertDialog) dialog(a, 29)).getMessage().toString());
        ((AlertDialog) dialog(a, 29)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(server.isEngineRunning());
        server.authEngineStart = "1";
        a.findViewById(R.id.buttonStop).performClick();
        assertEquals(0, ((ViewFlipper) a.findViewById(R.id.viewFlipperEngine)).getDisplayedChild());
        assertNotNull(dialog(a, 102));
        waitStatusTab("engine stopped");
        assertFalse(server.isEngineRunning());
        assertFalse(server.lastRequest("enginestop").containsKey("pin"));
        assertNull(dialog(a, 102));
    }

    @Test
    public void engineTimeCountdownRefreshesStatus() {
        main = logIn(0);
        // The car info says the engine runs for 2 more seconds; the vehicle has stopped it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        SettingsStore store = SettingsStore.getInstance();
        store.init(context);
        store.save(Map.of(context.getString(R.string.key_engineState), "3",
                context.getString(R.string.key_canStopEngine), "1",
                context.getString(R.string.key_ignState), "2",
                context.getString(R.string.key_updateTime), format.format(new Date(System.currentTimeMillis() - 58_000)),
                context.getString(R.string.key_remainderTime), "6"));
        main.getTabHost().setCurrentTab(1);
        tab = openTab(main, 1, TabStartActivity.class);
        TabStartActivity a = tab.get();
        // Stop shows at first, and no resource update has been sent yet.
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonStop).getVisibility());
        assertNull(server.lastRequest("resupdate"));
        // The countdown ticks on the main looper's clock: move it on with real time.
        waitUntil("the refresh after the countdown", () -> {
            // Each round moves the looper on by 50 ms. Once Start shows again, a resupdate request
            // has been sent, Stop is hidden and the engine state is back to "1".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return a.findViewById(R.id.buttonStart).getVisibility() == View.VISIBLE;
        });
        assertNotNull(server.lastRequest("resupdate"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.buttonStop).getVisibility());
        assertEquals("1", store.getValue(a.getString(R.string.key_engineState)));
    }

    @Test
    public void pausedCommandResumesFromPrefs() {
        TabStartActivity a = open();
        enterPin(a, PIN);
        // commandThread null means the start request has gone out. Pausing then saves the tracking
        // id and command 0 to prefs.
        waitUntil("the request sent", () -> TabStartActivity.commandThread == null);
        tab.pause();
        String tracking = prefs().getString(a.getString(R.string.prefs_trackingId), null);
        assertEquals(server.lastRequest("enginestart").get("trackingId"), tracking);
        assertEquals(0, prefs().getInt(a.getString(R.string.prefs_command), -1));
        // A new instance of the tab takes the command over from the prefs.
        openTab(main, 1, TabStartActivity.class);
        // The new instance removes the tracking id from prefs and polls with it, so the command
        // request carries the same id.
        assertNull(prefs().getString(a.getString(R.string.prefs_trackingId), null));
        waitStatusTab("the resumed command's result");
        assertTrue(server.isEngineRunning());
        assertEquals(tracking, server.lastRequest("command").get("trackingId"));
    }

    @Test
    public void requestErrorsShowDialogs() {
        TabStartActivity a = open();
        // The wrong PIN 9999 brings dialog 42 with the PIN error message and no progress dialog;
        // OK closes it before the next try.
        enterPin(a, "9999");
        waitUntil("dialog 42", () -> dialog(a, 42) != null);
        assertEquals(a.getString(R.string.dialogmsg_pinng), shadowOf((AlertDialog) dialog(a, 42)).getMessage().toString());
        assertNull(dialog(a, 102));
        ((AlertDialog) dialog(a, 42)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Engine start revoked since login: dialog 17.
        server.authEngineStart = "0";
        // With engine start authority revoked since login, dialog 17 shows the no-auth start
        // message.
        enterPin(a, PIN);
        waitUntil("dialog 17", () -> dialog(a, 17) != null);
        assertEquals(a.getString(R.string.dialogmsg_noauth_start), shadowOf((AlertDialog) dialog(a, 17)).getMessage().toString());
        ((AlertDialog) dialog(a, 17)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        server.authEngineStart = "1";
        // Offline: nothing is sent, dialog 22.
        shadowOf((android.net.ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        enterPin(a, PIN);
        waitUntil("dialog 22", () -> dialog(a, 22) != null);
        assertEquals(a.getString(R.string.dialogmsg_comneterr), shadowOf((AlertDialog) dialog(a, 22)).getMessage().toString());
        assertNull(dialog(a, 102));
        // No command poll request was recorded at any point in this test.
        assertFalse(server.isEngineRunning());
        assertNull(server.lastRequest("command"));
    }

    @Test
    public void pollGiveUpShowsDialog23() {
        // With results lost, the polls end in dialog 23 and the progress dialog closes, while the
        // engine never starts.
        server.commandResultsLost = true;
        TabStartActivity a = open();
        enterPin(a, PIN);
        waitUntil("the request sent", () -> TabStartActivity.commandThread == null);
        String tracking = server.lastRequest("enginestart").get("trackingId");
        waitUntil("dialog 23", () -> dialog(a, 23) != null);
        waitUntil("progress closed", () -> dialog(a, 102) == null);
        // The polls never sent the start again.
        assertEquals(tracking, server.lastRequest("enginestart").get("trackingId"));
        assertEquals(tracking, server.lastRequest("command").get("trackingId"));
        assertFalse(server.isEngineRunning());
    }

    @Test
    public void vehicleErrorsShowDialogs() {
        // A vehicle that does not answer gives dialog 99 with the server busy message. Factorial
        // code 26 gives dialog 76, whose text view holds the door open message, and the progress
        // dialog then closes.
        server.vehicleAnswers = false;
        TabStartActivity a = open();
        enterPin(a, PIN);
        waitUntil("dialog 99", () -> dialog(a, 99) != null);
        assertEquals(a.getString(R.string.dialogmsg_serverbusy), shadowOf((AlertDialog) dialog(a, 99)).getMessage().toString());
        assertNull(dialog(a, 102));
        ((AlertDialog) dialog(a, 99)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        server.vehicleAnswers = true;
        server.factorialCode = "26";
        enterPin(a, PIN);
        waitUntil("dialog 76", () -> dialog(a, 76) != null);
        assertEquals(a.getString(R.string.dialogmsg_factrialcode_dooropen), webText(dialog(a, 76)));
        waitUntil("progress closed", () -> dialog(a, 102) == null);
        assertFalse(server.isEngineRunning());
    }

    @Test
    public void backKeyLogsOutAndLeaves() {
        TabStartActivity a = open();
        // The first Back on the passcode page only flips to page 0 and shows no exit dialog. The
        // second shows dialog 0, whose OK logs out once, clears the server session and finishes
        // without starting another activity.
        a.findViewById(R.id.buttonStart).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(0, ((ViewFlipper) a.findViewById(R.id.viewFlipperEngine)).getDisplayedChild());
        assertNull(dialog(a, 0));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog exit = (AlertDialog) dialog(a, 0);
        assertEquals(a.getString(R.string.dialogmsg_backkey), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("logged out and left", () -> server.getLogoutCount() == 1 && a.isFinishing());
        assertNull(server.getAuthInfo());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void expiredSessionLogsOutToLogin() {
        main = logIn(0);
        // An unknown authInfo in prefs makes the start request end in dialog 12. Its OK logs out,
        // finishes the tab and opens LoginActivity.
        prefs().edit().putString(context.getString(R.string.prefs_authinfo), "expired").commit();
        main.getTabHost().setCurrentTab(1);
        TabStartActivity a = openTab(main, 1, TabStartActivity.class).get();
        enterPin(a, PIN);
        waitUntil("dialog 12", () -> dialog(a, 12) != null);
        ((AlertDialog) dialog(a, 12)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("logged out", () -> server.getLogoutCount() == 1 && a.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPinOpensFaq() {
        TabStartActivity a = open();
        // Forgot PIN on the passcode page shows FAQ dialog 16. Its OK opens the FAQ login URL with
        // ACTION_VIEW.
        a.findViewById(R.id.buttonStart).performClick();
        a.findViewById(R.id.buttonPassForgot).performClick();
        AlertDialog faq = (AlertDialog) dialog(a, 16);
        assertEquals(a.getString(R.string.dialogmsg_faq), shadowOf(faq).getMessage().toString());
        faq.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(a.getString(R.string.url_faq_login), view.getDataString());
    }

    @Test
    public void settingsButtonOpensSettings() {
        TabStartActivity a = open();
        // The settings button starts TabSettingPreference.
        a.findViewById(R.id.settingButton_start).performClick();
        assertEquals(TabSettingPreference.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noPermissionDisablesButtons() {
        // Without engine start authority at login, both buttons are disabled and the no-auth
        // message shows.
        server.authEngineStart = "0";
        TabStartActivity a = open();
        assertFalse(a.findViewById(R.id.buttonStart).isEnabled());
        assertFalse(a.findViewById(R.id.buttonStop).isEnabled());
        TextView msg = a.findViewById(R.id.textViewEngineMsg);
        assertEquals(View.VISIBLE, msg.getVisibility());
        assertEquals(a.getString(R.string.engine_msg_noauth), msg.getText().toString());
    }
}
