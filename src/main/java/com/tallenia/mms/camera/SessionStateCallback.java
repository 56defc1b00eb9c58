/*
 * Finishes camera start-up once the capture session is configured: it stores the session, turns on
 * continuous-picture autofocus in the shared request builder and starts the repeating preview
 * request. A failed configuration is ignored, so the preview simply never starts.
 */
package com.tallenia.mms.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

final class SessionStateCallback extends CameraCaptureSession.StateCallback {
    final CameraController controller;
    SessionStateCallback(CameraController camera) {
        this.controller = camera;
    }
    @Override
    public final void onConfigured(CameraCaptureSession cameraCaptureSession) {
        this.controller.session = cameraCaptureSession;
        // Set before build(), since the built request keeps the values the builder holds at that
        // moment.
        this.controller.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        // Each configured session starts a new thread, which receives the repeating request's
        // callbacks; closeCamera quits it.
        HandlerThread t = new HandlerThread("CameraPreview");
        t.start();
        this.controller.previewThread = t;
        Handler h = new Handler(t.getLooper());
        try {
            // A null capture callback means no per-frame results are reported.
            this.controller.session.setRepeatingRequest(this.controller.requestBuilder.build(), null, h);
        } catch (Exception ex) {Log.w("camera", ex.toString());}
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
    }
}
