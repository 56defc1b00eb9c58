/*
 * Runs when the attestation request returns. It measures the round trip from startTime and keeps
 * it as a text prefix, then hands each outcome back to SplashActivity. Results 1 to 5 from
 * processPayload, and any parse or verify failure, call startAttestation with a code and that text
 * and then show an alert. Any other result cancels the pending timeout and moves on to the basic
 * integrity step and the root check.
 */
package com.tallenia.mms.activity;

import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.tallenia.mms.util.AppUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Handles a SafetyNet attestation reply: parses the JWS, verifies its signature, checks its payload
 * with the nonce, then branches on the result.
 */
final class SafetyNetSuccessListener implements OnSuccessListener {

    final SplashActivity  activity;
    final long startTime;
    final byte[] nonce;
    
    SafetyNetSuccessListener(SplashActivity activity,
            long startTime,
            byte[] nonce) {
        this.activity = activity;
        this.startTime = startTime;
        this.nonce = nonce;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Indicates communication with the service was successful.
        SafetyNetApi.AttestationResponse attestationResponse =
                (SafetyNetApi.AttestationResponse) obj;
        activity.getApplicationContext();
        AppUtils.log();
        // For example, a startTime of 1000 and a current time of 1350 give responseCost 350 and
        // the text "response time: 350msec, ".
        long responseCost = System.currentTimeMillis() - startTime;
        String response = "response time: " + Long.toString(responseCost)
                + "msec, ";

        String jwsResult = attestationResponse.getJwsResult();
        new StringBuilder("SafetyNetAPI:Result sucess").append(Long.toString
                (responseCost));
        activity.getApplicationContext();
        AppUtils.log();
        try {
            // Parse the jwsResult Json Web Signature format returned
            // by the SafetyNet Attestation API.
            JsonFactory jsonFactory = AndroidJsonFactory.getDefaultInstance();
            JsonWebSignature jws = new JsonWebSignature.Parser(jsonFactory)
                    .parse(jwsResult);
            // Only a reply signed through a trusted chain for attest.android.com is read further.
            X509Certificate cert = jws.verifySignature();
            // Subject alternative names arrive as lists of a type number and a value, and type 2
            // is a DNS name in X.509. A null certificate gives null names, so it takes the
            // exception path and ends with code 2.
            Collection<List<?>> names = cert == null ? null : cert.getSubjectAlternativeNames();
            if (names == null || !names.contains(Arrays.asList(2, "attest.android.com"))) {
                throw new IOException("The attestation is not signed by attest.android.com.");
            }
            new StringBuilder("SafetyNetApi:result payload ").append(jws.getPayload());
            activity.getApplicationContext();
            AppUtils.log();

            switch (SplashActivity.processPayload(jws.getPayload(),
                    nonce)) {
            case 1:
                // Result 1 appends the payload's error entry to the timing text, so the payload
                // must carry that entry, because its value is converted to text directly.
                response += jws.getPayload().get("error").toString();
                activity.startAttestation(1,
                        response);
                activity.showAlertDialog(22);
                break;
            // Results 2 and 3 share dialog 140, and results 4 and 5 share dialog 141; only the
            // code passed to startAttestation tells them apart.
            case 2:
                activity.startAttestation(100,
                        response);
                activity.showAlertDialog(140);
                break;
            case 3:
                activity.startAttestation(101,
                        response);
                activity.showAlertDialog(140);
                break;
            case 4:
                activity.startAttestation(120,
                        response);
                activity.showAlertDialog(141);
                break;
            case 5:
                activity.startAttestation(121,
                        response);
                activity.showAlertDialog(141);
                break;
            default:
                // Cancelling timeoutTask on delayHandler first keeps that queued task from running
                // after this result has been handled.
                activity.delayHandler.removeCallbacks(
                        activity.timeoutTask);
                activity.processBasicIntegrityResult(response);
                activity.startRootCheck();
                break;
            }
        } catch (IOException | GeneralSecurityException e) {
            // Unable to parse or verify the response.
            activity.getApplicationContext();
            AppUtils.log();
            activity.getApplicationContext();
            AppUtils.logError();
            // A JWS that cannot be parsed or verified is reported with code 2 and the timing text.
            activity.startAttestation(2,
                    response);
            activity.showAlertDialog(22);
        }
    }

}
