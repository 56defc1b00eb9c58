/*
 * Drives the car finder tab under Robolectric against the local vehicle server, checking the
 * status text, the error line, the drawn overlay, the dialogs and the server's counters. open
 * grants permissions and sets the phone's last fix before logging in, so the tab's first load
 * already sees them. After that, move pushes new location fixes and heading sends compass
 * readings, and assertDrawn parses the canvas description. reopen pauses and resumes the tab so
 * that it loads the car info again after a server field or a preference has changed.
 */
package com.tallenia.mms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Size;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallenia.mms.activity.CarFinderCameraActivity;
import com.tallenia.mms.activity.LoginActivity;
import com.tallenia.mms.camera.DirectionOverlayView;

import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * Legacy graphics makes the shadow canvas record each drawn bitmap as text, which assertDrawn
 * parses.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CarFinderCameraActivityTest extends AppTest {

    static final double LAT = 35.681236, LNG = 139.767125; // the stand-in's car
    static final int OK = AlertDialog.BUTTON_POSITIVE, NO = AlertDialog.BUTTON_NEGATIVE;
    /**
     * Static and only increasing, so every fix, even across tests in one run, is later than the
     * one before.
     */
    static long fixes;
    ActivityController<CarFinderCameraActivity> tab;
    /**
     * Robolectric's sensor manager has no orientation sensor; open adds this one to the tab's
     * manager, and heading sends events through it.
     */
    final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

    LocationManager locations() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A fix near the car; each is 10 s after the last, past the app's update intervals. */
    static Location fix(String provider, double dLat, double dLng) {
        Location l = new Location(provider);
        l.setLatitude(LAT + dLat);
        l.setLongitude(LNG + dLng);
        l.setTime(System.currentTimeMillis());
        // 10_000_000_000 ns is 10 s, so the third fix made in a run is dated 30 s past the current
        // elapsed time.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + ++fixes * 10_000_000_000L);
        return l;
    }

    static Location fix(double dLat, double dLng) {
        return fix(LocationManager.GPS_PROVIDER, dLat, dLng);
    }

    /** Permissions granted, location on, the phone's last fix (or none); logs in and opens the tab. */
    CarFinderCameraActivity open(Location phone) {
        // Granting before logIn lets the tab's first load pass its permission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A null phone leaves no last fix, which is the case that shows the missing-position
        // message.
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        tab = openTab(logIn(0), 4, CarFinderCameraActivity.class);
        shadowOf((SensorManager) tab.get().getSystemService(Context.SENSOR_SERVICE)).addSensor(orientation);
        // Waits for the first load, which ends with either a status text or an error text.
        waitUntil("the car finder", () -> !status(tab.get()).isEmpty() || !error(tab.get()).isEmpty());
        return tab.get();
    }

    /** Leaves the tab and comes back, which loads the car info again. */
    void reopen(String what, Predicate<CarFinderCameraActivity> done) {
        // Resuming runs the tab's resume path again, which reloads the car info from the server.
        tab.pause().resume();
        waitUntil(what, () -> done.test(tab.get()));
    }

    static String status(CarFinderCameraActivity a) {
        return ((TextView) a.findViewById(R.id.cfd_car_text_status)).getText().toString();
    }

    static String error(CarFinderCameraActivity a) {
        TextView t = a.findViewById(R.id.cfd_text_error);
        // A hidden error view counts as empty, so text left from an earlier case cannot match.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString().trim() : "";
    }

    void move(Location phone) {
        // Delivers the fix to the registered listeners; idling then runs their main-thread work,
        // so the status text is updated before the caller checks it.
        shadowOf(locations()).simulateLocation(phone);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A compass reading that turns the phone to `heading` degrees from true north. */
    void heading(CarFinderCameraActivity a, float heading, Location phone) {
        // The orientation sensor's azimuth counts from magnetic north, so the declination at the
        // phone's position is taken off; this makes the true heading come out as the given value.
        float declination = new GeomagneticField((float) phone.getLatitude(), (float) phone.getLongitude(), 0f,
                System.currentTimeMillis()).getDeclination();
        shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(SensorEventBuilder
                .newBuilder().setSensor(orientation).setValues(new float[] {heading - declination, 0f, 0f}).build());
    }

    /** Draws the overlay and checks the arrow and the car spot it shows (null: none), the spot inside the overlay. */
    static void assertDrawn(CarFinderCameraActivity a, String arrow, String spot) {
        // The overlay is drawn into an offscreen bitmap of its own size, so the recorded positions
        // can be compared with its width.
        DirectionOverlayView overlay = find(a.findViewById(android.R.id.content), DirectionOverlayView.class);
        Canvas canvas = new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888));
        overlay.draw(canvas);
        String d = shadowOf(canvas).getDescription();
        // The trailing space keeps an arrow such as "30" from matching a drawable whose name only
        // begins with it; with null, the expectation flips to absent.
        assertEquals(d, arrow != null, d.contains("drawable/cfd_direction_" + arrow + " "));
        assertEquals(d, spot != null, d.contains("drawable/cfd_carspot_" + spot + " "));
        // Takes the x of the first car spot drawn and checks that the spot's full bitmap width
        // fits between 0 and the overlay's width.
        Matcher at = Pattern.compile("drawable/cfd_carspot_\\w+ at \\((-?\\d+),").matcher(d);
        if (at.find()) {
            int x = Integer.parseInt(at.group(1));
            int spotWidth = BitmapFactory.decodeResource(a.getResources(),
                    a.getResources().getIdentifier("cfd_carspot_" + spot, "drawable", a.getPackageName())).getWidth();
            assertTrue(d + " in " + overlay.getWidth(), x >= 0 && x + spotWidth <= overlay.getWidth());
        }
    }

    static String dialogText() {
        // Gives an empty string when no alert dialog is showing, so the waits that use it simply
        // keep polling.
        return shownDialog() instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) shownDialog()).getMessage()) : "";
    }

    static void press(int button) {
        ((AlertDialog) shownDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the stored unit changes; the tab shows it after the next reopen.
     */
    void useKilometres() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.set_dist), context.getString(R.string.setting_dist_valuek)).commit();
    }

    @Test
    public void overlayPointsArrowAtCar() {
        // 0.00045 degrees of latitude is about 50 m (1 degree ≈ 111 km). Facing north, the car is
        // dead ahead, so the arrow reads 360 and the spot is large.
        Location phone = fix(-0.00045, 0.00001); // 50 m south of the car
        CarFinderCameraActivity a = open(phone);
        heading(a, 0, phone);
        assertDrawn(a, "360", "large");
        // Facing west, the car to the north lies 90 degrees to the right, outside the view, so no
        // spot is drawn.
        heading(a, 270, phone); // the car is now on the right
        assertDrawn(a, "90", null);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void overlayBearingSidesAndSpotSizes() {
        CarFinderCameraActivity a = open(fix(-0.00045, 0.00001));
        Location west = fix(0.00001, -0.003); // 270 m west: the car lies east
        move(west);
        // The car is at bearing 90; facing 60, it lies 30 degrees to the right, so the arrow reads
        // 30, and at 270 m the spot is medium.
        heading(a, 60, west);
        assertDrawn(a, "30", "medium");
        Location east = fix(0.00001, 0.01); // 900 m east: the car lies west
        move(east);
        // The car is at bearing 270; facing 300, it lies 30 degrees to the left (arrow 330), and
        // at 900 m the spot is small.
        heading(a, 300, east);
        assertDrawn(a, "330", "small");
        heading(a, 0, east);
        assertDrawn(a, "270", null);
        Location north = fix(0.00045, 0.00001); // the car lies south
        move(north);
        heading(a, 180, north);
        assertDrawn(a, "360", "large");
        shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        heading(a, 90, north); // turned sideways, the camera looks 90 degrees further round
        assertDrawn(a, "360", "large");
        Location near = fix(0.00003, 0.00003); // under 15 m: nothing is drawn
        move(near);
        heading(a, 0, near);
        assertDrawn(a, null, null);
    }

    @Test
    public void statusLineShowsAgeDistanceAndAccuracy() {
        String n = System.getProperty("line.separator");
        // 0.023 degrees is about 2554 m. The same car and phone fixes are later checked again in
        // kilometres.
        CarFinderCameraActivity a = open(fix(-0.023, 0.00001)); // 2554 m
        assertEquals("Vehicle position " + n + "Updated (1 minute ago)" + n + "Distance: 1.6 mi" + n + " Accuracy: 32 ft", status(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cfd_car_text_status).getVisibility());
        useKilometres();
        reopen("km", t -> status(t).contains("km"));
        assertEquals("Vehicle position " + n + "Updated (1 minute ago)" + n + "Distance: 2.5 km" + n + " Accuracy: 10 m", status(a));
    }

    @Test
    public void distanceTextByRange() {
        // 0.001 degrees is about 111 m, roughly 364 ft, which is three digits.
        CarFinderCameraActivity a = open(fix(-0.001, 0.00001));
        assertTrue(status(a), status(a).matches("(?s).*Distance: \\d{3} ft.*"));
        // 0.00005 degrees is about 5.6 m, inside the "around here" range in both units.
        move(fix(-0.00005, 0));
        assertTrue(status(a), status(a).contains("Distance: around here (under 50 ft)"));
        // 10 degrees is about 1110 km, past the cap of 621 mi or 1000 km.
        move(fix(-10, 0));
        assertTrue(status(a), status(a).contains("Distance: over 621 mi"));
        useKilometres();
        reopen("kilometres", t -> status(t).contains("Distance: over 1000 km"));
        move(fix(-0.001, 0.00001));
        assertTrue(status(a), status(a).matches("(?s).*Distance: \\d{3} m\\s+Accuracy: 10 m"));
        move(fix(-0.00005, 0));
        assertTrue(status(a), status(a).contains("Distance: around here (under 15 m)"));
        move(fix(-0.011712, 0.00001)); // 1300 m
        assertTrue(status(a), status(a).contains("Distance: 1.3 km"));
    }

    @Test
    public void checkedCasesShowTheirMessage() {
        // With the car fix's accuracy at 30 the tab shows the accuracy error; the 25 set next is
        // accepted.
        server.accuracy = "30";
        CarFinderCameraActivity a = open(null);
        assertEquals(a.getString(R.string.cfd_msg_gps_error_distance), error(a));
        server.accuracy = "25";
        // An empty latitude from the server counts as no car position.
        server.latitude = "";
        reopen("no car", t -> error(t).equals(t.getString(R.string.cfd_msg_not_car_position)));
        server.latitude = "" + LAT;
        // Denying only the coarse permission is enough to show the location-permission message.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        reopen("no location permission", t -> error(t).equals(t.getString(R.string.cfd_msg_not_lcation_permisson)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        reopen("no phone fix", t -> error(t).equals(t.getString(R.string.cfd_msg_not_your_position)));
        move(fix(LocationManager.NETWORK_PROVIDER, -0.00045, 0.00001)); // a network fix serves until GPS speaks
        assertEquals("", error(a));
        assertTrue(status(a), status(a).contains("Distance: 165 ft"));
        // A GPS fix at about 111 m arrives first, so the network fix after it does not move the
        // distance back to 165 ft.
        move(fix(-0.001, 0.00001));
        move(fix(LocationManager.NETWORK_PROVIDER, -0.00045, 0.00001)); // then it is ignored for a minute
        assertTrue(status(a), status(a).matches("(?s).*Distance: 3\\d\\d ft.*"));
        // Without the car-location right, the tab shows the no-right message and hides the hazard
        // button.
        server.authCarLocation = "0";
        reopen("no car finder right", t -> error(t).equals(t.getString(R.string.cfd_msg_noauth)));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.cf_hazard_btn).getVisibility());
        server.authCarLocation = "1";
        // The camera check runs during resume itself, so the error can be checked without a wait.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        tab.pause().resume();
        assertEquals(a.getString(R.string.cfd_msg_not_camera_permisson), error(a));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.cf_hazard_btn).getVisibility());
    }

    @Test
    public void locationOffOffersSettings() {
        shadowOf(locations()).setLocationEnabled(false);
        CarFinderCameraActivity a = open(null);
        assertEquals(a.getString(R.string.cfd_msg_error_gpsdisable), error(a));
        waitUntil("dialog 139", () -> dialogText().equals(a.getString(R.string.dialogmsg_ons87)));
        press(OK);
        // OK on the location dialog opens the system's location settings.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void hazardHornSucceeds() {
        CarFinderCameraActivity a = open(fix(-0.00045, 0.00001));
        a.findViewById(R.id.cf_hazard_btn).performClick();
        waitUntil("dialog 108", () -> dialogText().equals(a.getString(R.string.cfd_msg_hazardhorn_success)));
        assertEquals(1, server.getHazardCount());
        // The hazard command carries the session's current authInfo.
        assertEquals(server.getAuthInfo(), server.lastRequest("hazardHorn").get("authInfo"));
        press(OK);
        assertNull(shownDialog());
    }

    @Test
    public void hazardHornErrors() {
        CarFinderCameraActivity a = open(fix(-0.00045, 0.00001));
        // When the vehicle does not answer, the server-busy dialog appears and no hazard is
        // counted.
        server.vehicleAnswers = false;
        a.findViewById(R.id.cf_hazard_btn).performClick();
        waitUntil("dialog 99", () -> dialogText().equals(a.getString(R.string.dialogmsg_serverbusy)));
        press(OK);
        assertEquals(0, server.getHazardCount());
        // Storing a stale authInfo makes the next command end in the auth-expired dialog; its OK
        // logs out once and opens login.
        context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE)
                .edit().putString(context.getString(R.string.prefs_authinfo), "expired").commit();
        a.findViewById(R.id.cf_hazard_btn).performClick();
        waitUntil("dialog 12", () -> dialogText().equals(a.getString(R.string.dialogmsg_authexpired)));
        press(OK);
        waitUntil("login", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.getLogoutCount());
    }

    @Test
    public void hazardHornGoesOnAfterLeavingTab() {
        CarFinderCameraActivity a = open(fix(-0.00045, 0.00001));
        a.findViewById(R.id.cf_hazard_btn).performClick();
        waitUntil("the command sent", () -> server.lastRequest("hazardHorn") != null);
        waitUntil("its poll timer", this::pausedWhilePolling);
        // The trackingId sent with the command is the one kept in prefs, which lets the poll go on
        // after the tab is left.
        assertEquals(server.lastRequest("hazardHorn").get("trackingId"), context.getSharedPreferences(
                context.getString(R.string.preference_name), Context.MODE_PRIVATE).getString(context.getString(R.string.prefs_trackingId), null));
        // Coming back lets the pending poll finish and show the success dialog.
        tab.resume();
        waitUntil("dialog 108", () -> dialogText().equals(a.getString(R.string.cfd_msg_hazardhorn_success)));
        assertEquals(1, server.getHazardCount());
    }

    /** Leaves the tab once the command waits for its first poll; true once left. */
    boolean pausedWhilePolling() {
        // Reads the private trackingTask by reflection and pauses the tab only once its poll timer
        // exists. Returning true right after the pause means waitUntil stops calling, so the pause
        // happens once.
        try {
            java.lang.reflect.Field f = CarFinderCameraActivity.class.getDeclaredField("trackingTask");
            f.setAccessible(true);
            Object task = f.get(tab.get());
            if (task == null || ((com.tallenia.mms.activity.RemoteCommandTask) task).pollTimer == null) {
                return false;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        tab.pause();
        return true;
    }

    @Test
    public void cameraOpenedAfterItsSurfaceWentIsClosed() throws Exception {
        // Registers a back camera with a 640x480 output, so the tab has a camera and a preview
        // size to open.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        CarFinderCameraActivity a = open(fix(-0.00045, 0.00001));
        TextureView preview = find(a.findViewById(android.R.id.content), TextureView.class);
        // The preview surface comes up and the camera starts to open; the tab is left before it has.
        preview.setSurfaceTexture(new SurfaceTexture(false));
        // The listener is called directly, starting the camera open just before the tab is paused.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(preview.getSurfaceTexture(), 640, 480);
        tab.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // Reaches the preview's parent controller and its device field by reflection; null there
        // means the camera that opened after the pause was closed.
        java.lang.reflect.Field controller = preview.getParent().getClass().getDeclaredField("controller");
        controller.setAccessible(true);
        Object camera = controller.get(preview.getParent());
        java.lang.reflect.Field device = camera.getClass().getDeclaredField("device");
        device.setAccessible(true);
        assertNull(device.get(camera));
    }

    /**
     * Searches depth first in child order and returns the first view of the type, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void backKeyLogsOut() {
        CarFinderCameraActivity a = open(fix(-0.00045, 0.00001));
        // The same key-down event is dispatched twice, once for each answer.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.dispatchKeyEvent(back);
        waitUntil("dialog 0", () -> dialogText().equals(a.getString(R.string.dialogmsg_backkey)));
        // NO keeps the session, so the server sees no logout.
        press(NO);
        assertEquals(0, server.getLogoutCount());
        a.dispatchKeyEvent(back);
        waitUntil("dialog 0 again", () -> dialogText().equals(a.getString(R.string.dialogmsg_backkey)));
        press(OK);
        // OK logs out, and the server clears the auth info; no next activity is started, so the
        // login screen is not opened.
        waitUntil("logout", a::isFinishing);
        assertEquals(1, server.getLogoutCount());
        assertNull(server.getAuthInfo());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
