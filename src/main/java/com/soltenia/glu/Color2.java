package com.soltenia.glu;

import java.nio.ByteOrder;

/**
 * RGBA colour with float components from 0 to 1. The int packers differ in byte layout, each
 * for its consumer.
 */
public final class Color2 {

    private static final boolean nativeLittleEndian = ByteOrder.LITTLE_ENDIAN == ByteOrder.nativeOrder();

    private float r, g, b, a;

    public Color2() {
    }

    public Color2(float r, float g, float b) {
        this(r, g, b, 1f);
    }

    public Color2(float r, float g, float b, float a) {
        set(r, g, b, a);
    }

    /**
     * Decodes 0xAARRGGBB, as android.graphics.Color does.
     */
    public Color2(int argb) {
        this(((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f, (argb & 0xff) / 255f,
                (argb >>> 24) / 255f);
    }

    public final void set(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public final void setAlpha(float a) {
        this.a = a;
    }

    public final float getRed() {
        return r;
    }

    public final float getGreen() {
        return g;
    }

    public final float getBlue() {
        return b;
    }

    public final float getAlpha() {
        return a;
    }

    public final float red() {
        return r;
    }

    public final float green() {
        return g;
    }

    public final float blue() {
        return b;
    }

    public final float alpha() {
        return a;
    }

    public final void clamp() {
        set(clamp(r), clamp(g), clamp(b), clamp(a));
    }

    /**
     * Interpolates all four components; out may be a or b.
     */
    public static Color2 lerp(Color2 a, Color2 b, float t, Color2 out) {
        out.set(a.r + (b.r - a.r) * t, a.g + (b.g - a.g) * t, a.b + (b.b - a.b) * t, a.a + (b.a - a.a) * t);
        return out;
    }

    /**
     * 0xRRGGBBAA: red in the top byte.
     */
    public final int toPacked() {
        return (toByte(r) << 24) | (toByte(g) << 16) | (toByte(b) << 8) | toByte(a);
    }

    /**
     * 0xAARRGGBB, as android.graphics.Color.
     */
    public final int toArgb() {
        return (toByte(a) << 24) | (toByte(r) << 16) | (toByte(g) << 8) | toByte(b);
    }

    /**
     * Bytes R, G, B, A in memory when put into a native-order IntBuffer, for GL_UNSIGNED_BYTE
     * colour arrays.
     */
    public final int toRgba() {
        return nativeLittleEndian
                ? (toByte(a) << 24) | (toByte(b) << 16) | (toByte(g) << 8) | toByte(r)
                : toPacked();
    }

    /**
     * Same layout as toRgba.
     */
    public final int toPackedColor() {
        return toRgba();
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    private static int toByte(float v) {
        return (int) (v * 255f + 0.5f) & 0xff;
    }
}
