/*
 * Stand-in, on the test class path only, for the platform's EGL context object, whose
 * constructor loads the native GL library. EGL10.EGL_NO_CONTEXT is one of these, so EGL10 cannot
 * be loaded without it. It is the "no context" marker and has no GL; the stand-in contexts are
 * made by javax.microedition.khronos.egl.EGLContext.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
