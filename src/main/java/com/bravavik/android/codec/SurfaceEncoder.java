/*
 * Draws frames into an Android Surface through an EGL window surface: the constructor creates and
 * makes it current, writeFrame stamps and swaps each frame, and release frees the surface before
 * its EGL core.
 */
package com.bravavik.android.codec;

import android.opengl.EGL14;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.bravavik.android.gles.WindowSurface;
import com.bravavik.android.egl.EglCore;

public class SurfaceEncoder {
    private static final String TAG = "e";
    private EglCore eglCore = new EglCore(EGL14.EGL_NO_CONTEXT, 1);
    private WindowSurface windowSurface;

    public SurfaceEncoder(@NonNull Surface surface){
        windowSurface = new WindowSurface(eglCore, surface, true);
        windowSurface.makeCurrent();
    }


    // presentation time is handed on in nanoseconds
    public void writeFrame(long presentationTimeUs){
        // A frame at 33333 us is stamped as 33333000 ns.
        windowSurface.setPresentationTime(presentationTimeUs * 1000);
        windowSurface.swapBuffers();
    }

    public void release(){
        windowSurface.release();
        // Goes last because the window surface was built on this core.
        eglCore.release();
    }


}
