/*
 * A LinearLayout holding one TextureView; the constructor attaches the surface listener and the
 * controller, so the camera opens only once the texture surface becomes available.
 */
package com.tallenia.mms.camera;

import android.content.Context;
import android.view.TextureView;
import android.widget.LinearLayout;

public final class CameraPreviewView extends LinearLayout {
    Context context;
    CameraController controller;

    public CameraPreviewView(Context context) {
        super(context);
        this.context = context;
        TextureView v = new TextureView(context);
        addView(v);
        v.setSurfaceTextureListener(new CameraTextureListener(this));
        controller = new CameraController(this, v);
    }
}
