/*
 * Drives LoginActivity, and the MainActivity it starts, through user actions against the local
 * vehicle server held by AppTest. The tests type credentials, tick boxes and click buttons, then
 * wait with waitUntil for results that arrive later. They then read dialogs, text views, started
 * intents, AppBean state, shared preferences or the requests the server recorded. Shared
 * preferences outlive a single activity, so some tests clear or edit them first to reach a branch
 * such as the EULA dialog or a missing phone id. logIn(action) picks a login action and returns
 * the started MainActivity; openTab builds one of its tab activities.
 */
package com.tallenia.mms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tallenia.mms.activity.AppBean;
import com.tallenia.mms.activity.LoginActivity;
import com.tallenia.mms.activity.MainActivity;
import com.tallenia.mms.activity.TabLockActivity;
import com.tallenia.mms.activity.TabStatusActivity;
import com.tallenia.mms.net.ResponseKeys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginActivityTest extends AppTest {

    @Test
    public void loginOpensTabHost() {
        // logIn(0) logs in with no login action; the tab host then holds five tabs, keyed by
        // ResponseKeys.tags in the order checked below.
        MainActivity main = logIn(0);
        String[] labels = {"Status", "Engine", "Lock", "Panic", "Car finder"};
        for (int i = 0; i < 5; i++) {
            Intent content = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(ResponseKeys.tags[i])).getContentAsIntent();
            assertNotNull(content);
            assertEquals(labels[i], shadowOf(shadowOf(main.getTabHost()).getSpecByTag(ResponseKeys.tags[i])).getIndicatorLabel());
        }
        // Index 2 of the tag array is the lock tab, the index the lock tests open.
        assertEquals(TabLockActivity.class.getName(), shadowOf(shadowOf(main.getTabHost()).getSpecByTag(ResponseKeys.tags[2])).getContentAsIntent().getComponent().getClassName());
        assertEquals(0, main.getTabHost().getCurrentTab());
        // Orientation follows the selected tab: the car finder tab (index 4) leaves it
        // unspecified, while the engine tab (index 1) requests portrait.
        main.getTabHost().setCurrentTab(4);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
        main.getTabHost().setCurrentTab(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        // A successful login stores the phone id under prefs_uuid in the app's preference file.
        String saved = context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.prefs_uuid), null);
        assertNotNull(saved);
    }

    @Test
    public void loginActionsOpenTabs() {
        // Login actions choose the starting tab: 3 and 4 open the lock tab (index 2), and 5 opens
        // the panic tab (index 3).
        assertEquals(2, logIn(3).getTabHost().getCurrentTab());
        assertEquals(2, logIn(4).getTabHost().getCurrentTab());
        assertEquals(3, logIn(5).getTabHost().getCurrentTab());
    }

    @Test
    public void tabStartsWithParent() {
        MainActivity main = logIn(0);
        ActivityController<TabStatusActivity> tab = openTab(main, 0, TabStatusActivity.class);
        // Tab activities are built as children of MainActivity, so getParent returns that very
        // instance.
        assertSame(main, tab.get().getParent());
    }

    private LoginActivity open() {
        // setup() runs the whole start-up lifecycle, so the returned screen is ready for input.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void wrongPasswordShowsFailed() {
        LoginActivity a = open();
        TextView idTip = a.findViewById(R.id.textIdInfo);
        // Before any input the id label is visible and shows the hint text, while the edit field
        // itself carries no hint.
        assertEquals(View.VISIBLE, idTip.getVisibility());
        assertEquals(a.getString(R.string.hint_id), idTip.getText().toString());
        assertEquals(a.getString(R.string.hint_pass), ((TextView) a.findViewById(R.id.textPassInfo)).getText().toString());
        assertNull(((EditText) a.findViewById(R.id.editText_id)).getHint());
        ((EditText) a.findViewById(R.id.editText_id)).setText(ID);
        // Typing into a field hides only that field's label; the password label stays until the
        // password field has text.
        assertEquals(View.INVISIBLE, idTip.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.textPassInfo).getVisibility());
        ((EditText) a.findViewById(R.id.editText_pass)).setText("bad");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textPassInfo).getVisibility());
        // The wrong password is rejected later, not within the click, hence the wait for the
        // failed message.
        a.findViewById(R.id.buttonLogin).performClick();
        TextView msg = a.findViewById(R.id.textViewLoginMsg);
        waitUntil("failed msg", () -> a.getString(R.string.login_failedmsg).equals(msg.getText().toString()));
    }

    @Test
    public void phoneIdElsewhere() {
        logIn(0);
        // Removing the saved phone id after a first login makes the next login end in the
        // dialogmsg_uuid confirmation.
        context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE)
                .edit().remove(context.getString(R.string.prefs_uuid)).commit();
        LoginActivity a = open();
        ((EditText) a.findViewById(R.id.editText_id)).setText(ID);
        ((EditText) a.findViewById(R.id.editText_pass)).setText(PASSWORD);
        a.findViewById(R.id.buttonLogin).performClick();
        // Also waits for the negative button to exist, so the dialog is fully built before its
        // message is compared.
        waitUntil("dialog 9", () -> shownDialog() != null
                && ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_NEGATIVE) != null
                && shownDialog() != null && shadowOf((AlertDialog) shownDialog()).getMessage().toString()
                        .equals(a.getString(R.string.dialogmsg_uuid)));
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming with the positive button lets the login go on to MainActivity.
        waitUntil("main", () -> {
            Intent next = shadowOf(a).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The confirmed login is sent to /remote/loginfirst with phoneIdUpdate=1.
        assertEquals("1", server.lastRequest("/remote/loginfirst").get("phoneIdUpdate"));
    }

    @Test
    public void overlapReport() {
        LoginActivity a = open();
        android.app.usage.UsageStatsManager usm = (android.app.usage.UsageStatsManager) a.getSystemService(Context.USAGE_STATS_SERVICE);
        // Records another package moving to the foreground one second earlier; with it present,
        // checkOverlap returns true.
        shadowOf(usm).addEvent(org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage("org.other.app").setTimeStamp(System.currentTimeMillis() - 1000)
                .setEventType(android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        try {
            // checkOverlap is a private static method taking the activity and a message text, so
            // it is reached by reflection. Any reflection failure becomes a test failure.
            java.lang.reflect.Method m = LoginActivity.class.getDeclaredMethod("checkOverlap", LoginActivity.class, String.class);
            m.setAccessible(true);
            assertTrue((Boolean) m.invoke(null, a, "response time: null, "));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitUntil("report", () -> !server.safetynetReports().isEmpty());
        // The report carries error code 130 and the passed text with the other package's name
        // appended; no login request is sent.
        assertEquals("130", server.safetynetReports().get(0).get("errorCode"));
        assertEquals("response time: null, org.other.app", server.safetynetReports().get(0).get("errorMessage"));
        assertNull(server.lastRequest("/remote/loginfirst"));
    }

    @Test
    public void eulaDialog() {
        // Clearing the EULA preferences makes the agreement dialog show on the next start.
        context.getSharedPreferences(context.getString(R.string.preference_eula_name), Context.MODE_PRIVATE)
                .edit().clear().commit();
        LoginActivity a = open();
        AlertDialog d = (AlertDialog) shownDialog();
        assertNotNull(d);
        // The positive button starts a view intent for the EULA page; idling the main looper runs
        // work the click posted before the intent is read.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(a.getString(R.string.url_eula), view.getDataString());
        // A second activity is started and its dialog's negative button pressed; "1.0" is then
        // stored under the EULA key, which is also the preference file's name.
        Robolectric.buildActivity(LoginActivity.class).setup();
        d = (AlertDialog) shownDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("1.0", context.getSharedPreferences(context.getString(R.string.preference_eula_name), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.preference_eula_name), null));
    }

    @Test
    public void accountLockAndOffline() {
        LoginActivity a = open();
        ((EditText) a.findViewById(R.id.editText_id)).setText(ID);
        // Six failed logins in a row. Each round waits for either the failed message or the
        // account-lock dialog. It then clears the message so the next round cannot match stale
        // text.
        for (int i = 0; i < 6; i++) {
            ((EditText) a.findViewById(R.id.editText_id)).setText(ID);
            ((EditText) a.findViewById(R.id.editText_pass)).setText("bad");
            ((android.widget.CheckBox) a.findViewById(R.id.checkBoxMemoId)).setChecked(true);
            a.findViewById(R.id.buttonLogin).performClick();
            waitUntil("done", () -> a.getString(R.string.login_failedmsg).equals(((TextView) a.findViewById(R.id.textViewLoginMsg)).getText().toString())
                    || (shownDialog() != null && shadowOf((AlertDialog) shownDialog()).getMessage().toString().equals(a.getString(R.string.dialogmsg_accountlock))));
            ((TextView) a.findViewById(R.id.textViewLoginMsg)).setText("");
        }
        // After the loop the account-lock dialog must be the one showing.
        assertEquals(a.getString(R.string.dialogmsg_accountlock), shadowOf((AlertDialog) shownDialog()).getMessage().toString());
        shownDialog().dismiss();
        // With the server stopped, the login gets no answer and ends in the server-busy dialog.
        server.stop();
        ((EditText) a.findViewById(R.id.editText_id)).setText(ID);
        ((EditText) a.findViewById(R.id.editText_pass)).setText(PASSWORD);
        a.findViewById(R.id.buttonLogin).performClick();
        waitUntil("23", () -> shownDialog() != null && shadowOf((AlertDialog) shownDialog()).getMessage().toString().equals(a.getString(R.string.dialogmsg_serverbusy)));
        shownDialog().dismiss();
        // A new server on the same port is put back into the shared field for the remaining steps.
        server = vehicle.VehicleServer.start(18080, ID, PASSWORD, PIN, NICKNAME);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the login ends in the dialogmsg_comneterr dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) a.findViewById(R.id.editText_id)).setText(ID);
        ((EditText) a.findViewById(R.id.editText_pass)).setText(PASSWORD);
        a.findViewById(R.id.buttonLogin).performClick();
        waitUntil("22", () -> shownDialog() != null && shadowOf((AlertDialog) shownDialog()).getMessage().toString().equals(a.getString(R.string.dialogmsg_comneterr)));
    }

    @Test
    public void panicActionConfirm() {
        LoginActivity a = open();
        ((EditText) a.findViewById(R.id.editText_id)).setText(ID);
        ((EditText) a.findViewById(R.id.editText_pass)).setText(PASSWORD);
        ((TextView) a.findViewById(R.id.checkBoxMemoId)).performClick();
        // The login-action button opens a list picker, and item 5 sets AppBean's result code to 5.
        a.findViewById(R.id.buttonLoginAction).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog pick = (AlertDialog) shownDialog();
        shadowOf(pick).clickOnItem(5);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(5, ((AppBean) a.getApplication()).getResultCode());
        // Cancel only closes the picker and keeps the pick.
        a.findViewById(R.id.buttonLoginAction).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Button cancel = ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shownDialog());
        assertEquals(5, ((AppBean) a.getApplication()).getResultCode());
        // A login with action 5 first asks for confirmation with dialogmsg_ons86. Confirming leads
        // to MainActivity with the ECU flag set.
        a.findViewById(R.id.buttonLogin).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) shownDialog();
        assertEquals(a.getString(R.string.dialogmsg_ons86), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("main", () -> {
            Intent next = shadowOf(a).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(((AppBean) a.getApplication()).getEcuConnected());
        // The remember-id box was ticked before logging in, so a new login screen is pre-filled
        // with the id; the clear button empties it.
        LoginActivity b = open();
        assertEquals(ID, ((EditText) b.findViewById(R.id.editText_id)).getText().toString());
        b.findViewById(R.id.imageButtonClear1).performClick();
        assertEquals("", ((EditText) b.findViewById(R.id.editText_id)).getText().toString());
    }

    @Test
    public void forgotLinkAndUsageAccess() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        // The forgot button first shows a dialog, whose positive button opens the login FAQ page.
        a.findViewById(R.id.buttonForgot).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.url_faq_login), shadowOf(a).getNextStartedActivity().getDataString());
        // Back on the screen without usage access: its dialog, whose button opens the settings.
        shadowOf((android.app.AppOpsManager) a.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                a.getPackageName(), android.app.AppOpsManager.MODE_IGNORED);
        // Running the lifecycle back to resume makes the screen check usage access again, now
        // denied by MODE_IGNORED.
        c.pause().stop().restart().start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog usage = (AlertDialog) shownDialog();
        assertEquals(a.getString(R.string.dialogmsg_permission_needed), shadowOf(usage).getMessage().toString());
        usage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The settings screen is opened by action, not by component.
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }
}
