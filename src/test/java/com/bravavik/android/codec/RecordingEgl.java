package com.bravavik.android.codec;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

import java.util.ArrayList;
import java.util.List;

/** Test shadows that record the EGL calls SurfaceEncoder makes. */
public class RecordingEgl {
    public static final List<String> calls = new ArrayList<>();

    @Implements(EGL14.class)
    public static class Egl14 extends ShadowEGL14 {
        @Implementation
        protected static boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
            calls.add(draw == EGL14.EGL_NO_SURFACE ? "makeCurrent none" : "makeCurrent");
            return true;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            calls.add("swap");
            return true;
        }

        @Implementation
        protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            calls.add("destroySurface");
            return true;
        }

        @Implementation
        protected static boolean eglTerminate(EGLDisplay display) {
            calls.add("terminate");
            return true;
        }
    }

    @Implements(EGLExt.class)
    public static class Ext {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long time) {
            calls.add("time " + time);
            return true;
        }
    }
}
