package com.soltenia.speedx;

import com.soltenia.glu.GLVector;

/**
 * A rotation held as a 4x4 matrix, row by row (m01 is row 0, column 1). It turns directions:
 * out = M * in, with the 3x3 part only.
 */
public final class Quaternion {

    public float m00, m01, m02, m03;
    public float m10, m11, m12, m13;
    public float m20, m21, m22, m23;
    public float m30, m31, m32, m33;

    public Quaternion() {
        setAxisSinCos(0f, 0f, 1f, 0f, 1f);
    }

    /**
     * Right-handed rotation by radians about a unit axis.
     */
    public final void setAxisAngle(GLVector axis, float radians) {
        setAxisSinCos(axis.x, axis.y, axis.z, (float) Math.sin(radians), (float) Math.cos(radians));
    }

    /**
     * Rotation about the unit axis (x, y, z) by the angle whose sine and cosine are given
     * (Rodrigues' formula).
     */
    public final void setAxisSinCos(float x, float y, float z, float sin, float cos) {
        float t = 1f - cos;
        set(t * x * x + cos, t * x * y - sin * z, t * x * z + sin * y,
                t * x * y + sin * z, t * y * y + cos, t * y * z - sin * x,
                t * x * z - sin * y, t * y * z + sin * x, t * z * z + cos);
    }

    /**
     * Rotation by a radians about the X axis, then by b radians about the Y axis.
     */
    public final void setRotation(float a, float b) {
        float sa = (float) Math.sin(a), ca = (float) Math.cos(a);
        float sb = (float) Math.sin(b), cb = (float) Math.cos(b);
        set(cb, sb * sa, sb * ca,
                0f, ca, -sa,
                -sb, cb * sa, cb * ca);
    }

    private void set(float a00, float a01, float a02, float a10, float a11, float a12,
            float a20, float a21, float a22) {
        m00 = a00; m01 = a01; m02 = a02; m03 = 0f;
        m10 = a10; m11 = a11; m12 = a12; m13 = 0f;
        m20 = a20; m21 = a21; m22 = a22; m23 = 0f;
        m30 = 0f; m31 = 0f; m32 = 0f; m33 = 1f;
    }

    /**
     * out = M * in; out may be in.
     */
    public final void rotate(GLVector in, GLVector out) {
        out.set(m00 * in.x + m01 * in.y + m02 * in.z,
                m10 * in.x + m11 * in.y + m12 * in.z,
                m20 * in.x + m21 * in.y + m22 * in.z);
    }
}
