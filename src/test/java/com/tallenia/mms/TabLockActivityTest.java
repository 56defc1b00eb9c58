/*
 * Tests the lock tab. Each test logs in, opens tab index 2 as a TabLockActivity child of
 * MainActivity, and drives its lock and unlock buttons, PIN field and dialogs against the local
 * vehicle server. The fields tab and a hold the controller and activity from the latest open call,
 * and every helper reads them. So open, or a direct assignment as in
 * lockWhileStatusRefreshIsPending, must come first, and a later open replaces both. Dialogs are
 * DialogFragments tagged "AlertDialog" plus a numeric id, and the helpers find them by that tag;
 * 103 is the progress dialog. Server fields such as authDoorUnlock, commandResultsLost and
 * vehicleAnswers are changed between steps to steer the next answer.
 */
package com.tallenia.mms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tallenia.mms.activity.AppBean;
import com.tallenia.mms.activity.MainActivity;
import com.tallenia.mms.activity.TabLockActivity;
import com.tallenia.mms.activity.TabSettingPreference;
import com.tallenia.mms.activity.TabStatusActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class TabLockActivityTest extends AppTest {

    private ActivityController<TabLockActivity> tab;
    private TabLockActivity a;

    /** Logs in with the login action and opens the lock tab. */
    private void open(int action) {
        MainActivity main = logIn(action);
        // Only with a login action is the lock tab expected to be preselected; action 0 starts on
        // the first tab.
        if (action != 0) {
            assertEquals(2, main.getTabHost().getCurrentTab());
        }
        tab = openTab(main, 2, TabLockActivity.class);
        a = tab.get();
        if (action == 0) {
            // With no action the tab loads its state later; it counts as ready once a status text
            // appears or either button is enabled.
            waitUntil("tab ready", () -> !text(R.id.textViewLockStatus).isEmpty()
                    || a.findViewById(R.id.buttonLock).isEnabled() || a.findViewById(R.id.buttonUnlock).isEnabled());
        }
    }

    private String text(int id) {
        TextView view = a.findViewById(id);
        // A hidden view reads as empty, so text checks also check visibility.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Whether the app's dialog with this id is on screen. */
    private boolean showing(int id) {
        // The tag is "AlertDialog" followed by the id, so id 42 gives "AlertDialog42". A fragment
        // whose dialog is missing or not showing counts as not shown.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("AlertDialog" + id);
        return f != null && f.getDialog() != null && f.getDialog().isShowing();
    }

    private Dialog dialog(int id) {
        // Waits first, so the returned dialog exists and is showing.
        waitUntil("dialog " + id, () -> showing(id));
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("AlertDialog" + id)).getDialog();
    }

    private String message(int id) {
        return shadowOf((AlertDialog) dialog(id)).getMessage().toString();
    }

    private void enterPin(String pin) {
        // Unlock flips to the PIN page (child 1) before the PIN is typed.
        a.findViewById(R.id.buttonUnlock).performClick();
        assertEquals(1, ((ViewFlipper) a.findViewById(R.id.viewFlipperLock)).getDisplayedChild());
        ((EditText) a.findViewById(R.id.editTextPasscode)).setText(pin);
    }

    private void waitSuccess(int messageId) {
        waitUntil("success text", () -> a.getString(messageId).equals(text(R.id.textViewLockStatus2)));
        // A success text means the command finished, so the progress dialog must be closed by
        // then.
        assertFalse(showing(103));
    }

    @Test
    public void lockLocksDoors() {
        open(0);
        a.findViewById(R.id.buttonLock).performClick();
        dialog(103);
        waitSuccess(R.string.statusmsg_locksuccess);
        assertTrue(server.isDoorsLocked());
        // The status request after the lock carries the same trackingId as the lock request.
        assertEquals(server.lastRequest("lock").get("trackingId"), server.lastRequest("command").get("trackingId"));
    }

    @Test
    public void unlockWithPin() {
        open(0);
        a.findViewById(R.id.buttonLock).performClick();
        waitSuccess(R.string.statusmsg_locksuccess);
        enterPin("123");
        // A three-digit PIN sends nothing: no progress dialog, and the PIN page stays.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(showing(103));
        assertEquals(1, ((ViewFlipper) a.findViewById(R.id.viewFlipperLock)).getDisplayedChild());
        ((EditText) a.findViewById(R.id.editTextPasscode)).setText(PIN);
        // Typing the full PIN flips back to page 0 and starts the unlock at once, with no button
        // press.
        assertEquals(0, ((ViewFlipper) a.findViewById(R.id.viewFlipperLock)).getDisplayedChild());
        dialog(103);
        waitSuccess(R.string.statusmsg_unlocksuccess);
        assertFalse(server.isDoorsLocked());
        // A PIN unlock typed by the user sends no flg parameter, unlike the login-action unlock,
        // which sends flg=1.
        assertNull(server.lastRequest("unlock").get("flg"));
    }

    @Test
    public void commandInFlightIsPolledOnReturnOnceAndTextLastsThreeMinutes() {
        open(0);
        a.findViewById(R.id.buttonLock).performClick();
        waitUntil("lock sent", () -> server.lastRequest("lock") != null);
        // Pausing and resuming while the lock is in flight shows progress and polls the command
        // again.
        tab.pause().resume();
        dialog(103);
        waitSuccess(R.string.statusmsg_locksuccess);
        assertTrue(server.isDoorsLocked());
        // A second return after success shows no progress, so the poll happens only once.
        tab.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(showing(103));
        assertEquals(a.getString(R.string.statusmsg_locksuccess), text(R.id.textViewLockStatus2));
        // Backdating the display time by 181 s, just over three minutes (180000 ms), makes the
        // next resume clear the success text.
        a.getSharedPreferences(a.getString(R.string.preference_name), Context.MODE_PRIVATE).edit()
                .putLong(a.getString(R.string.prefs_doorDispDate), System.currentTimeMillis() - 181000L).commit();
        tab.pause().resume();
        assertEquals("", text(R.id.textViewLockStatus2));
    }

    @Test
    public void noPermissionButtons() {
        // authDoorUnlock "0" disables only unlock, and the status text says so.
        server.authDoorUnlock = "0";
        open(0);
        assertTrue(a.findViewById(R.id.buttonLock).isEnabled());
        assertFalse(a.findViewById(R.id.buttonUnlock).isEnabled());
        assertEquals(a.getString(R.string.lock_msg_noauthunlock), text(R.id.textViewLockStatus));
        // Lock permission is revoked after the tab loaded. The click then shows dialog 30 and
        // sends no lock, and a fresh open disables both buttons.
        server.authDoorLock = "0";
        a.findViewById(R.id.buttonLock).performClick();
        assertEquals(a.getString(R.string.dialogmsg_noauth_lock), message(30));
        assertFalse(showing(103));
        assertFalse(server.isDoorsLocked());
        open(0);
        assertFalse(a.findViewById(R.id.buttonLock).isEnabled());
        assertFalse(a.findViewById(R.id.buttonUnlock).isEnabled());
        assertEquals(a.getString(R.string.lock_msg_noauthboth), text(R.id.textViewLockStatus));
    }

    @Test
    public void forgotPinOpensFaq() {
        open(0);
        a.findViewById(R.id.buttonUnlock).performClick();
        a.findViewById(R.id.buttonPassForgot).performClick();
        assertEquals(a.getString(R.string.dialogmsg_faq), message(16));
        ((AlertDialog) dialog(16)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(a.getString(R.string.url_faq_login), view.getDataString());
    }

    @Test
    public void loginActionsLockAndUnlockOnArrival() {
        // Action 3 locks and action 4 unlocks as soon as the tab opens, with no click; the arrival
        // unlock sends flg=1.
        open(3);
        waitSuccess(R.string.statusmsg_locksuccess);
        assertTrue(server.isDoorsLocked());
        open(4);
        waitSuccess(R.string.statusmsg_unlocksuccess);
        assertFalse(server.isDoorsLocked());
        assertEquals("1", server.lastRequest("unlock").get("flg"));
    }

    @Test
    public void refusedUnlockWrongPinNoPermissionAndNoPin() {
        open(0);
        // A wrong four-digit PIN is refused with dialog 42 and no progress dialog.
        enterPin("9876");
        assertEquals(a.getString(R.string.dialogmsg_pinng), message(42));
        assertFalse(showing(103));
        ((AlertDialog) dialog(42)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without unlock permission, the correct PIN gives dialog 31.
        server.authDoorUnlock = "0";
        enterPin(PIN);
        assertEquals(a.getString(R.string.dialogmsg_noauth_unlock), message(31));
        ((AlertDialog) dialog(31)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        server.authDoorUnlock = "1";
        // A login-action unlock whose login password was already used sends no PIN.
        AppBean app = (AppBean) a.getApplication();
        // An empty token, result code 4 and a connected ECU make resume attempt the login-action
        // unlock. It is refused with dialog 42, and a second resume neither shows progress nor
        // sends a command request.
        app.setToken("");
        app.setResultCode(4);
        app.setEcuConnected(true);
        tab.pause().resume();
        assertEquals(a.getString(R.string.dialogmsg_pinng), message(42));
        assertFalse(showing(103));
        tab.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(showing(103));
        assertNull(server.lastRequest("command"));
    }

    @Test
    public void lockWhileStatusRefreshIsPending() {
        MainActivity main = logIn(0);
        ActivityController<TabStatusActivity> status = openTab(main, 0, TabStatusActivity.class);
        waitUntil("refresh sent", () -> server.lastRequest("resupdate") != null);
        // Time the refresh was seen, used below to wait more than 21 s past it.
        long sent = System.currentTimeMillis();
        status.pause(); // the user switches to the lock tab before the refresh's result comes
        main.getTabHost().setCurrentTab(2);
        tab = openTab(main, 2, TabLockActivity.class).windowFocusChanged(true);
        a = tab.get();
        a.findViewById(R.id.buttonLock).performClick();
        // While the refresh is pending, lock is refused with custom dialog 47. Its web button
        // opens the lock help page, and no lock is sent.
        Dialog d = dialog(47);
        assertEquals(a.getString(R.string.dialogmsg_othercommand_lockng), ((TextView) d.findViewById(R.id.textMsg)).getText().toString());
        d.findViewById(R.id.buttonWeb).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.url_dialog_lock), shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(showing(103));
        assertFalse(server.isDoorsLocked());
        // Once the app would have given up polling it, the vehicle has carried the refresh out.
        waitUntil("the refresh ended", () -> System.currentTimeMillis() - sent > 21_000);
        a.findViewById(R.id.buttonLock).performClick();
        waitSuccess(R.string.statusmsg_locksuccess);
        assertTrue(server.isDoorsLocked());
        tab.pause();
        main.getTabHost().setCurrentTab(0);
        status.resume();
        // A new refresh must be polled under its own trackingId, not the lock's. The engine status
        // then reads off with no dialog showing.
        status.get().findViewById(R.id.buttonRefresh).performClick();
        String lockId = server.lastRequest("lock").get("trackingId");
        waitUntil("refresh polled", () -> !lockId.equals(server.lastRequest("command").get("trackingId")) && server
                .lastRequest("resupdate").get("trackingId").equals(server.lastRequest("command").get("trackingId")));
        waitUntil("status shown", () -> shownDialog() == null && a.getString(R.string.status_off)
                .equals(((TextView) status.get().findViewById(R.id.textViewEngine)).getText().toString()));
    }

    @Test
    public void pollGiveUpAndVehicleSilent() {
        open(0);
        // With commandResultsLost set, the lock ends in server-busy dialog 23, and the progress
        // dialog closes after the reload.
        server.commandResultsLost = true;
        a.findViewById(R.id.buttonLock).performClick();
        assertEquals(a.getString(R.string.dialogmsg_serverbusy), message(23));
        waitUntil("progress closed after the reload", () -> !showing(103));
        ((AlertDialog) dialog(23)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        server.commandResultsLost = false;
        // With vehicleAnswers false, the PIN unlock ends in dialog 99 with no progress, and the
        // doors stay unlocked.
        server.vehicleAnswers = false;
        enterPin(PIN);
        assertEquals(a.getString(R.string.dialogmsg_serverbusy), message(99));
        assertFalse(showing(103));
        assertFalse(server.isDoorsLocked());
    }

    @Test
    public void backKeyLogsOut() {
        open(0);
        a.findViewById(R.id.buttonUnlock).performClick();
        // The first back key on the PIN page only returns to page 0, without dialog 0. The second
        // shows dialog 0, whose positive button logs out once, clears the auth info and finishes
        // without starting another activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, ((ViewFlipper) a.findViewById(R.id.viewFlipperLock)).getDisplayedChild());
        assertFalse(showing(0));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(a.getString(R.string.dialogmsg_backkey), message(0));
        ((AlertDialog) dialog(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("logged out", () -> a.isFinishing());
        assertEquals(1, server.getLogoutCount());
        assertNull(server.getAuthInfo());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void settingsButtonOpensSettings() {
        open(0);
        // The settings button starts TabSettingPreference by component.
        a.findViewById(R.id.settingButton_lock).performClick();
        assertEquals(TabSettingPreference.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
