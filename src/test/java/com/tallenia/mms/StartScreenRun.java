/*
 * Starts whichever activity the package's launch intent names, with the local vehicle server
 * running on port 18080 for the whole run. It prints the visible text of that activity and of any
 * alert dialog still showing. Then it draws the window in front, dialog or activity, into a PNG
 * file. The server is started before anything else and stopped in finally, so a failed assertion
 * or an I/O error still releases the port. The printed text comes from a depth-first walk of the
 * view tree in collectText.
 */
package com.tallenia.mms;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import vehicle.VehicleServer;

/**
 * The README's start command: launches the manifest's launcher activity as a device would, with
 * the vehicle server stand-in running, and shows what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenRun {

    @Test
    public void launcherShowsStartScreen() throws Exception {
        VehicleServer server = VehicleServer.start(18080, "driver", "secret", "1234", "MyCar");
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            assertNotNull("the manifest names a launcher activity", launch);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // Passing the launch intent makes it the activity's getIntent(). Idling the main
            // looper lets posted start-up work, such as showing a dialog, finish before the screen
            // is read.
            Activity activity = Robolectric.buildActivity(type, launch).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();

            StringBuilder text = new StringBuilder();
            collectText(activity.getWindow().getDecorView(), text);
            // Only the most recent alert dialog is checked, and only while it is still showing.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                text.append("[dialog] ").append(shadowOf(dialog).getMessage()).append('\n');
                collectText(dialog.getWindow().getDecorView(), text);
            }
            System.out.println("Start screen (" + type.getSimpleName() + "):\n" + text);

            // When a dialog is showing, its window is captured instead of the activity's.
            View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
            // Width and height are raised to at least 1 because createBitmap rejects a zero size,
            // which a view that was never laid out reports.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must already
            // exist. Try-with-resources closes the stream even if compress throws.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk appending each visible, non-empty TextView's text on its own line.
     * Visibility is checked only on the TextView itself, so text inside a hidden layout is still
     * collected when the TextView is marked visible.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
