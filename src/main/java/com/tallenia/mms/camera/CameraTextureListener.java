/*
 * Forwards the TextureView surface lifecycle to the view's CameraController: a new surface opens
 * the camera, a size change recomputes the preview transform, and destruction closes the camera.
 * Frame updates are ignored.
 */
package com.tallenia.mms.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

final class CameraTextureListener implements TextureView.SurfaceTextureListener {
    final CameraPreviewView previewView;

    CameraTextureListener(CameraPreviewView cameraPreviewView) {
        this.previewView = cameraPreviewView;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.previewView.controller.openCamera();
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // configureTransform needs previewSize, which openCamera sets when a back camera is found.
        this.previewView.controller.configureTransform();
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        this.previewView.controller.closeCamera();
        // Returning true tells TextureView to release the SurfaceTexture itself after this callback.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
