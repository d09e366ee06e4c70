/*
 * Implements the three GLSurfaceView.Renderer callbacks with empty bodies, so a surface using it
 * is created, resized and redrawn without issuing any GL calls.
 */
package com.alridex.slimefluids.nativeFluids.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ViewGLRender implements GLSurfaceView.Renderer {

    @Override
    public void onDrawFrame(GL10 unused) {
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
    }
}
