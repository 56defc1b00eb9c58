package com.tallenia.mms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tallenia.mms.activity.LoginActivity;
import com.tallenia.mms.activity.MainActivity;
import com.tallenia.mms.net.ResponseKeys;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vehicle.VehicleServer;

/**
 * Base of the app's tests: the vehicle server stand-in on the port the url_* strings name, and
 * the ways a user reaches each screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String ID = "driver";
    protected static final String PASSWORD = "secret";
    protected static final String PIN = "1234";
    protected static final String NICKNAME = "MyCar";

    protected VehicleServer server;
    protected Context context;

    @Before
    public void startServer() {
        server = VehicleServer.start(18080, ID, PASSWORD, PIN, NICKNAME);
        context = RuntimeEnvironment.getApplication();
        // The EULA of this version was accepted earlier.
        context.getSharedPreferences(context.getString(R.string.preference_eula_name), Context.MODE_PRIVATE)
                .edit().putString(context.getString(R.string.preference_eula_name), "1.0").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, letting worker threads and timers go on. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The dialog on top, or null. */
    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Opens the login screen and logs in as a user would; returns the tab host it opens. */
    protected MainActivity logIn(int loginAction) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        ((EditText) activity.findViewById(R.id.editText_id)).setText(ID);
        ((EditText) activity.findViewById(R.id.editText_pass)).setText(PASSWORD);
        ((com.tallenia.mms.activity.AppBean) activity.getApplication()).setResultCode(loginAction);
        activity.findViewById(R.id.buttonLogin).performClick();
        waitUntil("the tab host to start", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Starts a tab's activity from its tab's Intent, with the tab host as its parent. */
    protected static <T extends Activity> ActivityController<T> openTab(MainActivity main, int index, Class<T> type) {
        Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(ResponseKeys.tags[index])).getContentAsIntent();
        ActivityController<T> tab = Robolectric.buildActivity(type, intent);
        shadowOf(tab.get()).setParent(main);
        return tab.setup();
    }
}
