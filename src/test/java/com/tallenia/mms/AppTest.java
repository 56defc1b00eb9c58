package com.tallenia.mms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tallenia.mms.activity.LoginActivity;
import com.tallenia.mms.activity.MainActivity;
import com.tallenia.mms.net.ResponseKeys;

import java.util.ArrayList;
import java.util.List;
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
    /** Screens opened through logIn and openTab, left at the end of each test as a user would. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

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
        // Closing the screens stops their polls and timers, so none of them reaches the next test.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).get().finish();
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    /**
     * Opens the login screen and logs in as a user would, picking the login action (0 none,
     * 1..5) in its picker and confirming the panic action; returns the tab host it opens.
     */
    protected MainActivity logIn(int loginAction) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_id)).setText(ID);
        ((EditText) activity.findViewById(R.id.editText_pass)).setText(PASSWORD);
        if (loginAction != 0) {
            activity.findViewById(R.id.buttonLoginAction).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf((AlertDialog) shownDialog()).clickOnItem(loginAction);
        }
        activity.findViewById(R.id.buttonLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (loginAction == 5) {
            ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitUntil("the tab host to start", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        return track(Robolectric.buildActivity(MainActivity.class, next).setup()).get();
    }

    /** Starts a tab's activity from its tab's Intent, with the tab host as its parent. */
    protected <T extends Activity> ActivityController<T> openTab(MainActivity main, int index, Class<T> type) {
        Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(ResponseKeys.tags[index])).getContentAsIntent();
        ActivityController<T> tab = Robolectric.buildActivity(type, intent);
        shadowOf(tab.get()).setParent(main);
        return track(tab.setup());
    }

    private <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }
}
