/*
 * Shows the first back-facing camera's preview in a TextureView through camera2. openCamera
 * chooses the camera and preview size and opens the device. DeviceStateCallback then builds the
 * preview request and session, and SessionStateCallback starts the repeating request, each writing
 * its result into this class's package-visible fields. configureTransform reads previewSize, so it
 * can only run after openCamera has set it. closeCamera stops the preview, closes the device and
 * ends the preview thread.
 */
package com.tallenia.mms.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

final class CameraController {
    final CameraPreviewView preview;
    CameraDevice device;
    TextureView textureView;
    /**
     * Set by openCamera from the chosen camera and null until then; configureTransform
     * dereferences it.
     */
    Size previewSize;
    CameraCaptureSession session;
    CaptureRequest.Builder requestBuilder;
    HandlerThread previewThread;

    CameraController(CameraPreviewView v, TextureView tv) {
        preview = v;
        textureView = tv;
    }

    /**
     * Sets the TextureView matrix for the current display rotation. For 90 and 270, the buffer
     * rectangle is the preview size with width and height swapped. It is centered on the view and
     * mapped from the view, then the matrix is scaled uniformly by the larger ratio and rotated.
     * Example: view 1080x1920 with preview 1920x1080 gives scale max(1920/1080, 1080/1920) = 1.78.
     */
    final void configureTransform() {
        WindowManager wm = (WindowManager) preview.context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        int width = textureView.getWidth();
        int height = textureView.getHeight();
        RectF viewRect = new RectF(0F, 0F, width, height);
        RectF bufferRect = new RectF(0F, 0F, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        Matrix matrix = new Matrix();
        if (rotation == Surface.ROTATION_90) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(
                    (float) height / previewSize.getHeight(),
                    (float) width / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(-90, centerX, centerY);
        } else if (rotation == Surface.ROTATION_180) {
            // Upside-down display: only a half turn about the center, with no scaling.
            matrix.postRotate(180, centerX, centerY);
        } else if (rotation == Surface.ROTATION_270) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(
                    (float) height / previewSize.getHeight(),
                    (float) width / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90, centerX, centerY);
        } else {
            // ROTATION_0: the matrix stays identity.
            matrix.postRotate(0, centerX, centerY); //do nothing
        }
        textureView.setTransform(matrix);
    }

    /**
     * Opens only the first camera whose lens faces back and returns right after requesting it, so
     * at most one device is opened. A missing permission or any exception is logged under the
     * camera tag. When no back camera exists, nothing is opened and nothing is logged.
     */
    final void openCamera() {
        String errStr = null;
        if (ActivityCompat.checkSelfPermission(preview.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            errStr = "Permission denied. You need to grant access to Camera.";
        } else {
            try {
                CameraManager cm = (CameraManager) textureView.getContext().getSystemService(Context.CAMERA_SERVICE);
                String[] cameraList = cm.getCameraIdList();
                for (String id : cameraList) {
                    CameraCharacteristics cc = cm.getCameraCharacteristics(id);
                    if (cc.get(CameraCharacteristics.LENS_FACING).intValue() != CameraCharacteristics.LENS_FACING_BACK) {
                        continue;
                    }
                    // Takes the first size the stream map lists for SurfaceTexture output;
                    // DeviceStateCallback later sizes the texture buffer to it.
                    previewSize = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class)[0];
                    // A null handler delivers DeviceStateCallback on the calling thread's looper.
                    cm.openCamera(id, new DeviceStateCallback(this), null);
                    return;
                }
            } catch (Exception ex) {
                errStr = ex.toString();
            }
        }
        if (errStr != null) Log.w("camera", errStr);
    }

    /**
     * Stops the preview, closes the device and quits the preview thread. Errors are only logged, so
     * this never throws.
     */
    final void closeCamera() {
        try {
            if (session != null) {
                try {
                    // Wrapped on its own so a failure here still lets the device close and the
                    // thread quit.
                    session.stopRepeating();
                } catch (Exception ex) {Log.w("camera", ex.toString());}
            }
            if (device != null) {
                device.close();
                // Cleared so a second call skips the close.
                device = null;
            }
            if (previewThread != null) {
                previewThread.quitSafely();
                previewThread = null;
            }
        } catch (Exception ex) {Log.w("camera", ex.toString());}
    }
}
