package com.soltenia.glu;

import javax.microedition.khronos.opengles.GL10;

/**
 * GLU-style helpers that multiply onto the current matrix.
 */
public final class GLHelper {

    // Scratch for lookAt, which runs on the GL thread every frame.
    private static final GLVector forward = new GLVector(), side = new GLVector(), up = new GLVector();
    private static final float[] matrix = new float[16];

    private GLHelper() {
    }

    /**
     * After glLoadIdentity on the projection, a quad from -1 to 1 then fills the viewport.
     */
    public static void resetProjection(GL10 gl) {
        gl.glOrthof(-1f, 1f, -1f, 1f, -1f, 1f);
    }

    /**
     * As gluPerspective: fovy in degrees.
     */
    public static void perspective(GL10 gl, float fovy, float aspect, float zNear, float zFar) {
        float top = zNear * (float) Math.tan(Math.toRadians(fovy) / 2.0);
        gl.glFrustumf(-top * aspect, top * aspect, -top, top, zNear, zFar);
    }

    /**
     * As gluLookAt.
     */
    public static void lookAt(GL10 gl, float eyeX, float eyeY, float eyeZ, float centerX, float centerY,
            float centerZ, float upX, float upY, float upZ) {
        GLVector f = forward, s = side, u = up;
        f.set(centerX - eyeX, centerY - eyeY, centerZ - eyeZ);
        GLVector.normalize(f);
        u.set(upX, upY, upZ);
        GLVector.normalizedCross(f, u, s);
        GLVector.normalizedCross(s, f, u);
        // Column-major rows s, u, -f.
        float[] m = matrix;
        m[0] = s.x; m[4] = s.y; m[8] = s.z;
        m[1] = u.x; m[5] = u.y; m[9] = u.z;
        m[2] = -f.x; m[6] = -f.y; m[10] = -f.z;
        m[15] = 1f;
        gl.glMultMatrixf(m, 0);
        gl.glTranslatef(-eyeX, -eyeY, -eyeZ);
    }
}
