package com.soltenia.glu;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Mutable float 3-vector. The static operations write into out and return it; out may be one of
 * the inputs. Equality is identity.
 */
public final class GLVector {

    public float x, y, z;

    public GLVector() {
    }

    public GLVector(float x, float y, float z) {
        set(x, y, z);
    }

    public final void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies the values; the two vectors stay separate objects.
     */
    public final void set(GLVector v) {
        set(v.x, v.y, v.z);
    }

    public final float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Relative put of x, y, z, so the buffer advances by 3.
     */
    public final void put(FloatBuffer buffer) {
        buffer.put(x).put(y).put(z);
    }

    /**
     * Relative put of x, y, z as 16.16 fixed point, for GL_FIXED arrays.
     */
    public final void put(IntBuffer buffer) {
        buffer.put((int) (x * 65536f)).put((int) (y * 65536f)).put((int) (z * 65536f));
    }

    public static GLVector add(GLVector a, GLVector b, GLVector out) {
        out.set(a.x + b.x, a.y + b.y, a.z + b.z);
        return out;
    }

    public static GLVector mul(float s, GLVector v, GLVector out) {
        out.set(s * v.x, s * v.y, s * v.z);
        return out;
    }

    public static GLVector negate(GLVector v, GLVector out) {
        out.set(-v.x, -v.y, -v.z);
        return out;
    }

    /**
     * Scales v to unit length in place.
     */
    public static GLVector normalize(GLVector v) {
        return mul(1f / v.length(), v, v);
    }

    public static float dot(GLVector a, GLVector b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    /**
     * out = normalize(a x b), right-handed.
     */
    public static GLVector normalizedCross(GLVector a, GLVector b, GLVector out) {
        out.set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
        return normalize(out);
    }

    /**
     * out = a + (b - a) * t, unclamped.
     */
    public static void lerp(GLVector a, GLVector b, float t, GLVector out) {
        out.set(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
    }
}
