/*
 * Exercises VehicleApi and RemoteHelper against the test server inherited from AppTest. Each test
 * checks the strings the calls return and what they leave behind in SharedPreferences, the
 * SettingsStore and the server's own state. In these tests a null return means success. A failure
 * answers a code such as an APA, CMA or CMR code, or "ZZZZ-99999" when there is no network. Every
 * test logs in first and passes the stored authInfo to later calls. A command runs in two steps: a
 * request such as lockDoor, updateResources or startEngine is sent with a fresh tracking id, then
 * sendCommand polls with that same id for the vehicle's answer.
 */
package com.tallenia.mms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tallenia.mms.net.RemoteHelper;
import com.tallenia.mms.net.VehicleApi;
import com.tallenia.mms.util.AppUtils;
import com.tallenia.mms.util.SettingsStore;

import java.io.IOException;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class VehicleApiTest extends AppTest {

    /**
     * Opens the preference file named by the preference_name string, where the login code's
     * results are read back from.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE);
    }

    /**
     * Calls init on the shared SettingsStore before every read, then looks the value up under the
     * text of the key's string resource. It returns whatever getValue gives, null included.
     */
    private String stored(int key) {
        SettingsStore store = SettingsStore.getInstance();
        store.init(context);
        return store.getValue(context.getString(key));
    }

    @Test
    public void callsReachServerAndComeBackParsed() throws Exception {
        // logIn(0) from AppTest fills the prefs. The stored authInfo must then equal the session
        // the server holds and the copy in SettingsStore, and both login flags must be true.
        logIn(0);
        String authInfo = prefs().getString(context.getString(R.string.prefs_authinfo), null);
        assertEquals(server.getAuthInfo(), authInfo);
        assertEquals(authInfo, stored(R.string.key_authInfo));
        assertEquals(NICKNAME, prefs().getString(context.getString(R.string.prefs_nickname), null));
        assertTrue(prefs().getBoolean(context.getString(R.string.prefs_hasFuncLock), false));
        assertTrue(prefs().getBoolean(context.getString(R.string.prefs_hasAuthPanic), false));

        // A successful fetchCarInfo answers null and writes the car info into SettingsStore, here
        // engine state "1" and the server's latitude.
        assertNull(VehicleApi.fetchCarInfo(context, authInfo));
        assertEquals("1", stored(R.string.key_engineState));
        assertEquals(server.latitude, stored(R.string.key_latitude));

        // The same tracking id ties the lock request to the sendCommand poll that reads its
        // result; "1" is what the poll answers once the doors are locked.
        String trackingId = RemoteHelper.newRequestId();
        assertNull(VehicleApi.lockDoor(context, authInfo, trackingId));
        assertEquals("1", VehicleApi.sendCommand(context, authInfo, trackingId));
        assertTrue(server.isDoorsLocked());

        // A stale logout, as from another phone, leaves the session.
        assertNull(VehicleApi.logout(context, "stale"));
        assertEquals(authInfo, server.getAuthInfo());
        // The server counts both logouts, so the count is 2 after the stale one and the real one.
        // The real logout clears the session, so fetchCarInfo with the old authInfo then answers
        // APA-0002.
        assertNull(VehicleApi.logout(context, authInfo));
        assertEquals(2, server.getLogoutCount());
        assertNull(server.getAuthInfo());
        assertEquals("APA-0002", VehicleApi.fetchCarInfo(context, authInfo));
    }

    @Test
    public void encodeDecodeRoundTrip() {
        // The stored form depends on the region string. Only the same region decodes it back;
        // another region, the plain id, an unparseable string and an empty string all decode to
        // null.
        String stored = AppUtils.encode(ID, context, "US");
        assertNotEquals(ID, stored);
        assertEquals(ID, AppUtils.decode(stored, context, "US"));
        assertNull(AppUtils.decode(stored, context, "PH"));
        assertNull(AppUtils.decode(ID, context, "US"));
        assertNull(AppUtils.decode("%%not stored%%", context, "US"));
        assertNull(AppUtils.decode("", context, "US"));
    }

    @Test
    public void refusedLoginAndOffline() throws Exception {
        // A good login from phone-1 answers null and stores the server's session in SettingsStore.
        assertNull(VehicleApi.login(context, ID, PASSWORD, "phone-1"));
        String authInfo = stored(R.string.key_authInfo);
        assertEquals(server.getAuthInfo(), authInfo);
        // A refused login answers its code and leaves the stored session as it was.
        assertEquals("APA-0001", VehicleApi.login(context, ID, "wrong", "phone-1"));
        assertEquals(authInfo, stored(R.string.key_authInfo));
        // A correct password from a different phone id answers APA-0010. That request does reach
        // the server, yet the stored session stays as it was.
        assertEquals("APA-0010", VehicleApi.login(context, ID, PASSWORD, "phone-2"));
        assertEquals(authInfo, stored(R.string.key_authInfo));

        // Makes the active network disconnected, so each call below fails before anything is sent.
        // Login, ecuInfo, fetchCarInfo and lockDoor answer ZZZZ-99999, sendCommand answers null
        // and logout answers an empty string.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        int before = server.getLogoutCount();
        assertEquals("ZZZZ-99999", VehicleApi.login(context, ID, PASSWORD, "phone-3"));
        // The last loginfirst request the server saw is still phone-2's, which shows the offline
        // phone-3 login was never sent.
        assertEquals("phone-2", server.lastRequest("loginfirst").get("phoneId"));
        assertEquals("ZZZZ-99999", VehicleApi.ecuInfo(context, authInfo));
        assertEquals("ZZZZ-99999", VehicleApi.fetchCarInfo(context, authInfo));
        assertEquals("ZZZZ-99999", VehicleApi.lockDoor(context, authInfo, RemoteHelper.newRequestId()));
        assertNull(VehicleApi.sendCommand(context, authInfo, RemoteHelper.newRequestId()));
        assertEquals("", VehicleApi.logout(context, authInfo));
        // The server logged none of the offline calls, and its logout count and session are
        // unchanged.
        assertNull(server.lastRequest("ecuinfo"));
        assertNull(server.lastRequest("carinfo"));
        assertNull(server.lastRequest("lock"));
        assertEquals(before, server.getLogoutCount());
        assertEquals(authInfo, server.getAuthInfo());
    }

    /** A new resource update that the server accepted; its tracking id. */
    private String accepted(String authInfo) throws Exception {
        // Each call takes its own fresh id. The update must answer null or the test fails here, so
        // every later poll refers to a request the server accepted.
        String id = RemoteHelper.newRequestId();
        assertNull(VehicleApi.updateResources(context, authInfo, id));
        return id;
    }

    @Test
    public void commandPollOutcomes() throws Exception {
        assertNull(VehicleApi.login(context, ID, PASSWORD, "phone-1"));
        String authInfo = stored(R.string.key_authInfo);
        String id = accepted(authInfo);
        // When the vehicle does not answer, the poll answers 9999. The flag is set back afterwards
        // so the next request is answered normally.
        server.vehicleAnswers = false;
        assertEquals("9999", VehicleApi.sendCommand(context, authInfo, id));
        server.vehicleAnswers = true;
        id = accepted(authInfo);
        // With command results lost, sendCommand throws IOException rather than answering a code.
        server.commandResultsLost = true;
        try {
            VehicleApi.sendCommand(context, authInfo, id);
            fail("a lost answer must throw");
        } catch (IOException expected) {
        }
        server.commandResultsLost = false;
        id = accepted(authInfo);
        // A factorial code on the server makes the poll answer CMR-0003 and leaves the code in the
        // static lastFactorialCode.
        server.factorialCode = "F-42";
        assertEquals("CMR-0003", VehicleApi.sendCommand(context, authInfo, id));
        assertEquals("F-42", VehicleApi.lastFactorialCode);
        // A request id the server never accepted answers CMA-0001, and a stale authInfo answers
        // APA-0002 even for an accepted id.
        assertEquals("CMA-0001", VehicleApi.sendCommand(context, authInfo, RemoteHelper.newRequestId()));
        assertEquals("APA-0002", VehicleApi.sendCommand(context, "stale", id));
    }

    @Test
    public void pinHashRemainderAndAuthFlags() throws Exception {
        // The server's panic alarm flag "0" must turn into a false prefs_hasAuthPanic once
        // saveAuthFlags has run, while engine start authority stays true.
        server.authPanicAlarm = "0";
        assertNull(VehicleApi.login(context, ID, PASSWORD, "phone-1"));
        String authInfo = stored(R.string.key_authInfo);
        assertTrue(RemoteHelper.saveAuthFlags(context));
        assertFalse(prefs().getBoolean(context.getString(R.string.prefs_hasAuthPanic), true));
        assertTrue(prefs().getBoolean(context.getString(R.string.prefs_hasAuthStart), false));

        // The PIN hash the server checks: SHA-256 hex of the PIN followed by authInfo.
        assertEquals("APA-0028", VehicleApi.startEngine(context, RemoteHelper.sha256Hex(authInfo, "9999"),
                authInfo, 0, 0, "1", 1, RemoteHelper.newRequestId(), "1", "10"));
        // An empty PIN or an empty authInfo gives null instead of a hash.
        assertNull(RemoteHelper.sha256Hex(authInfo, ""));
        assertNull(RemoteHelper.sha256Hex("", PIN));
        String id = RemoteHelper.newRequestId();
        // A correct PIN hash starts the engine. Polling with the same id answers "1", and after
        // that the server reports the engine as running.
        assertNull(VehicleApi.startEngine(context, RemoteHelper.sha256Hex(authInfo, PIN),
                authInfo, 35.0, 139.0, "1", 1, id, "1", "10"));
        assertEquals("1", VehicleApi.sendCommand(context, authInfo, id));
        assertTrue(server.isEngineRunning());

        // The default zone is set to Asia/Tokyo only for the car info fetch and is restored in
        // finally, so later tests keep the JVM's zone. The remainder must lie in 571..600 seconds,
        // and the poll interval must equal it within 2.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            assertNull(VehicleApi.fetchCarInfo(context, authInfo));
            int left = RemoteHelper.getRemainderSeconds(context);
            assertTrue("remainder " + left, left > 570 && left <= 600);
            assertEquals(left, RemoteHelper.getPollInterval(context), 2);
        } finally {
            TimeZone.setDefault(zone);
        }

        // Every auth flag must be there: blanked status keys make saveAuthFlags throw.
        RemoteHelper.resetStatusKeys(context);
        // resetStatusKeys blanks the status keys, so parsing a flag throws NumberFormatException.
        // The false panic flag saved earlier stays in prefs, and with the keys blank the poll
        // interval is 3600 seconds.
        try {
            RemoteHelper.saveAuthFlags(context);
            fail("blank auth flags must throw");
        } catch (NumberFormatException expected) {
        }
        assertFalse(prefs().getBoolean(context.getString(R.string.prefs_hasAuthPanic), true));
        assertEquals(3600, RemoteHelper.getPollInterval(context));
    }
}
