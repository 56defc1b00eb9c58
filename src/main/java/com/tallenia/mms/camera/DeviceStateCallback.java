/*
 * Receives the camera device's state changes. On open it stores the device, sizes the texture
 * buffer to the chosen preview size and applies the transform. It then builds a preview request
 * aimed at a Surface over the texture and asks for a capture session handled by
 * SessionStateCallback. On disconnect or error it closes the device and clears the controller's
 * reference.
 */
package com.tallenia.mms.camera;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.util.Log;
import android.view.Surface;

import java.util.Collections;

final class DeviceStateCallback extends CameraDevice.StateCallback {
    final CameraController controller;
    DeviceStateCallback(CameraController camera) {
        this.controller = camera;
    }
    @Override
    public final void onOpened(CameraDevice camera) {
        this.controller.device = camera;
        if (this.controller.device != null) {
            // If the surface is gone, the device is closed again and no session is created.
            if (!this.controller.textureView.isAvailable()) {
                this.controller.closeCamera();
                return;
            }
            SurfaceTexture surfaceTexture = this.controller.textureView.getSurfaceTexture();
            // Set before the Surface is created so the camera writes frames at previewSize rather
            // than the texture's default size.
            surfaceTexture.setDefaultBufferSize(this.controller.previewSize.getWidth(), this.controller.previewSize.getHeight());
            this.controller.configureTransform();
            Surface surface = new Surface(surfaceTexture);
            try {
                this.controller.requestBuilder = this.controller.device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            } catch (CameraAccessException ex) {Log.w("camera", ex.toString()); return;}
            this.controller.requestBuilder.addTarget(surface);
            try {
                // The session's output list holds the same surface the request targets; a request
                // may only target surfaces configured in its session.
                this.controller.device.createCaptureSession(Collections.singletonList(surface), new SessionStateCallback(this.controller), null);
            } catch (CameraAccessException ex) {Log.w("camera", ex.toString());}
        }
    }

    @Override
    public final void onDisconnected(CameraDevice camera) {
        camera.close();
        this.controller.device = null;
    }

    @Override
    public final void onError(CameraDevice camera, int error) {
        camera.close();
        this.controller.device = null;
    }
}
