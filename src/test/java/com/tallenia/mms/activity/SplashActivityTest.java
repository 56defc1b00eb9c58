/*
 * Drives SplashActivity under Robolectric through its start checks: usage access, another app in
 * the foreground, and the SafetyNet attestation reply. Replies are real RS256 JWS strings, signed
 * with a key read from a PKCS12 file that is also made the JVM trust store. They reach
 * SafetyNetSuccessListener or SafetyNetFailureListener through completed Tasks. A failed check
 * sends a report that the test server records, read back in arrival order by report(n), and shows
 * a dialog or toast; a passing reply starts LoginActivity and finishes the splash screen. The main
 * looper is idled after each step so posted work has run before the asserts.
 */
package com.tallenia.mms.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.json.webtoken.JsonWebToken;
import com.tallenia.mms.AppTest;
import com.tallenia.mms.R;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

public class SplashActivityTest extends AppTest {

    /**
     * The same bytes go Base64-encoded into every payload and into every success listener, so the
     * nonce check passes unless a case overrides the nonce claim.
     */
    private static final byte[] NONCE = "a nonce of the start screen test".getBytes();
    /** The test's attest.android.com signer; its certificate is trusted as the device trusts the real chain. */
    private static final String STORE = "src/test/resources/attest.p12";
    /**
     * The private key and certificate under alias attest. reply signs with the key and puts the
     * certificate into the JWS header.
     */
    private static final KeyStore.PrivateKeyEntry SIGNER;

    static {
        // Set in the static block so they are in place before any test runs. Any failure to read
        // the file or the entry becomes ExceptionInInitializerError, and no test of the class
        // runs.
        System.setProperty("javax.net.ssl.trustStore", STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        try (FileInputStream in = new FileInputStream(STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "changeit".toCharArray());
            SIGNER = (KeyStore.PrivateKeyEntry) keys.getEntry("attest", new KeyStore.PasswordProtection("changeit".toCharArray()));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private SplashActivity open() {
        // setup runs create, start and resume, which begins the checks. Idling the main looper
        // lets posted work and dialogs appear before the test reads them.
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The attestation reply the client hands over: a signed JWS whose payload is built from pairs. */
    private static SafetyNetApi.AttestationResponse reply(Object... pairs) throws Exception {
        // The base payload passes every check. Each name/value pair then replaces or adds one
        // claim, so a case changes a single field; pairs must have even length, with names at even
        // indexes.
        JsonFactory json = AndroidJsonFactory.getDefaultInstance();
        JsonWebToken.Payload payload = new JsonWebToken.Payload()
                .set("nonce", Base64.encodeToString(NONCE, Base64.NO_WRAP))
                .set("apkPackageName", "com.tallenia.mms").set("basicIntegrity", true).set("ctsProfileMatch", true);
        for (int i = 0; i < pairs.length; i += 2) {
            payload.set((String) pairs[i], pairs[i + 1]);
        }
        // The signer's DER certificate, Base64-encoded, goes into the header's certificate list.
        JsonWebSignature.Header header = new JsonWebSignature.Header().setAlgorithm("RS256").setX509Certificates(
                List.of(com.google.api.client.util.Base64.encodeBase64String(SIGNER.getCertificate().getEncoded())));
        return response(JsonWebSignature.signUsingRsaSha256(SIGNER.getPrivateKey(), json, header, payload));
    }

    /**
     * Wraps any JWS string in an AttestationResponse with a success status, so tests can also pass
     * strings that were never properly signed.
     */
    private static SafetyNetApi.AttestationResponse response(String jws) {
        SafetyNetApi.AttestationResponse response = new SafetyNetApi.AttestationResponse();
        response.setResult(new SafetyNetApi.zza() {
            @Override public String getJwsResult() { return jws; }
            @Override public Status getStatus() { return Status.RESULT_SUCCESS; }
        });
        return response;
    }

    /** Hands the reply to the success listener through a Task, as onResume joins them. */
    private static void deliver(SplashActivity a, SafetyNetApi.AttestationResponse reply) {
        // The listener gets the same NONCE that reply embeds, so only a payload override makes the
        // nonce differ.
        Tasks.forResult(reply).addOnSuccessListener(a, new SafetyNetSuccessListener(a, System.currentTimeMillis(), NONCE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button of the dialog now showing, then idles the looper so the button's action,
     * such as finishing or starting an activity, has happened on return.
     */
    private static void click(int which) {
        ((AlertDialog) shownDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogMessage() {
        // Null when no dialog shows; otherwise the dialog's message as text.
        return shownDialog() == null ? null : String.valueOf(shadowOf((AlertDialog) shownDialog()).getMessage());
    }

    private Map<String, String> report(int count) {
        // Waits until the server holds count reports and the static worker thread is gone or
        // finished, so the next step does not race a report still being sent. count is 1-based in
        // arrival order.
        waitUntil("report " + count, () -> server.safetynetReports().size() >= count);
        waitUntil("the report thread to end", () -> SplashActivity.worker == null || !SplashActivity.worker.isAlive());
        return server.safetynetReports().get(count - 1);
    }

    private void otherAppInForeground() {
        // Adds a foreground event from another package, one second old, to the shadow usage stats,
        // which the start screen's foreground check reads.
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("org.other.app")
                .setTimeStamp(System.currentTimeMillis() - 1000).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    @Test
    public void failedAttestationReportsAndShowsCommunicationError() {
        SplashActivity a = open();
        // A failed Task with NETWORK_ERROR goes to the failure listener. It should yield report
        // code 1 with phoneId "none" and no message, plus the communication error dialog, whose OK
        // finishes the activity.
        Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR)))
                .addOnFailureListener(a, new SafetyNetFailureListener(a));
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> report = report(1);
        assertEquals("1", report.get("errorCode"));
        assertEquals("none", report.get("phoneId"));
        assertNull(report.get("errorMessage"));
        assertEquals(a.getString(R.string.dialogmsg_comneterr), dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void passingPayloadStartsLogin() throws Exception {
        SplashActivity a = open();
        deliver(a, reply());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void failingPayloadsReportAndExit() throws Exception {
        // Each case overrides one claim of a passing payload. Codes 100 and 101 cover the nonce
        // and package name with the integrity check message; codes 120 and 121 cover the two
        // integrity flags with the profile message.
        Object[][] cases = {
            {"100", R.string.dialogmsg_integrity_check, new Object[] {"nonce", "b3RoZXI="}},
            {"101", R.string.dialogmsg_integrity_check, new Object[] {"apkPackageName", "org.other.app"}},
            {"120", R.string.dialogmsg_integrity_profile, new Object[] {"basicIntegrity", false}},
            {"121", R.string.dialogmsg_integrity_profile, new Object[] {"ctsProfileMatch", false}},
        };
        // Reports pile up on the server across the loop, so case i reads report i+1. Each message
        // holds the response time followed by an empty foreground package, and no activity is
        // started.
        for (int i = 0; i < cases.length; i++) {
            SplashActivity a = open();
            deliver(a, reply((Object[]) cases[i][2]));
            Map<String, String> report = report(i + 1);
            assertEquals(cases[i][0], report.get("errorCode"));
            assertTrue(report.get("errorMessage"), report.get("errorMessage").matches("response time: \\d+msec, "));
            assertEquals(a.getString((Integer) cases[i][1]), dialogMessage());
            click(DialogInterface.BUTTON_POSITIVE);
            assertTrue(a.isFinishing());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void missingUsageAccessAsksForIt() {
        // MODE_IGNORED for usage stats makes the start screen ask for usage access. OK opens the
        // usage access settings and keeps the activity; the negative button on a new instance
        // finishes it.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        SplashActivity a = open();
        assertEquals(a.getString(R.string.dialogmsg_permission_needed), dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(a.isFinishing());
        SplashActivity b = open();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(b.isFinishing());
    }

    @Test
    public void replyErrorsShowCommunicationError() throws Exception {
        SplashActivity a = open();
        // A signed reply that carries an error claim ends in the communication error dialog.
        deliver(a, reply("error", "internal"));
        report(1); // its report ends before the next one starts
        assertEquals(a.getString(R.string.dialogmsg_comneterr), dialogMessage());
        SplashActivity b = open();
        // A short JWS string that does not hold a valid signed payload gives report code 2, with a
        // response time, an empty package and the communication error dialog.
        deliver(b, response("eyJhbGciOiJSUzI1NiJ9.ezF9.c2ln"));
        Map<String, String> report = report(2);
        assertEquals("2", report.get("errorCode"));
        assertTrue(report.get("errorMessage").matches("response time: \\d+msec, "));
        assertEquals(b.getString(R.string.dialogmsg_comneterr), dialogMessage());
        // A passing payload whose signature does not verify is not trusted.
        SplashActivity c = open();
        // Keeps the header and payload of a passing reply and swaps in a different signature part
        // after the last dot.
        String signed = reply().getJwsResult();
        deliver(c, response(signed.substring(0, signed.lastIndexOf('.')) + ".c2ln"));
        assertEquals("2", report(3).get("errorCode"));
        assertEquals(c.getString(R.string.dialogmsg_comneterr), dialogMessage());
        // None of the three failing replies started another activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(shadowOf(b).getNextStartedActivity());
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void appInForegroundIsReportedAndWarned() throws Exception {
        otherAppInForeground();
        SplashActivity a = open();
        // Two seconds of looper time let the foreground check run. The report then carries code
        // 130 with a null response time and the other package's name, and a toast names both the
        // app and that package.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Map<String, String> report = report(1);
        assertEquals("130", report.get("errorCode"));
        assertEquals("response time: null, org.other.app", report.get("errorMessage"));
        assertEquals(String.format(a.getString(R.string.dialogmsg_overlap_error), a.getString(R.string.app_name), "org.other.app"),
                ShadowToast.getTextOfLatestToast());
        // A later passing reply still reports the foreground package with its response time, and
        // it goes on to LoginActivity.
        SplashActivity b = open();
        deliver(b, reply());
        assertTrue(report(2).get("errorMessage").matches("response time: \\d+msec, org.other.app"));
        assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        SplashActivity c = open();
        // After an ACTION_CLOSE_SYSTEM_DIALOGS broadcast and two seconds of looper time, the
        // passing reply leaves statusCode 0 and still starts LoginActivity.
        c.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        deliver(c, reply());
        assertEquals(0, c.statusCode);
        assertEquals(LoginActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }
}
