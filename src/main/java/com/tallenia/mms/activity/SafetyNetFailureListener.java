/*
 * Handles a failed SafetyNet attestation call by reporting code 1 with no response text to
 * startAttestation and then showing dialog 22. The success path uses the same code and dialog for
 * result 1, but it adds timing text.
 */
package com.tallenia.mms.activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.tallenia.mms.util.AppUtils;

final class SafetyNetFailureListener implements OnFailureListener {

    final SplashActivity  activity;
    
    
    SafetyNetFailureListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        activity.getApplicationContext();
        AppUtils.log();
        // An error occurred while communicating with the service.
        activity.startAttestation(1,
                null);
        activity.showAlertDialog(22);
    }

}
