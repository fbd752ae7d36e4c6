package com.soltenia.glu;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Direct buffers for GL, in native order unless an order is given, with position 0 and exactly
 * the capacity asked for; texture and buffer-object helpers; float maths.
 */
public final class BufferUtil {

    private BufferUtil() {
    }

    public static FloatBuffer newFloatBuffer(int count) {
        return bytes(count * 4, ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public static IntBuffer newIntBuffer(int count) {
        return newIntBuffer(count, ByteOrder.nativeOrder());
    }

    public static IntBuffer newIntBuffer(int count, ByteOrder order) {
        return bytes(count * 4, order).asIntBuffer();
    }

    public static ShortBuffer newShortBuffer(int count) {
        return bytes(count * 2, ByteOrder.nativeOrder()).asShortBuffer();
    }

    private static ByteBuffer bytes(int size, ByteOrder order) {
        return ByteBuffer.allocateDirect(size).order(order);
    }

    /**
     * GLVector items give x, y, z and Color2 items r, g, b, a, each as 16.16 fixed point. The
     * buffer is returned rewound.
     */
    public static IntBuffer toFixedBuffer(List items) {
        boolean colors = !items.isEmpty() && items.get(0) instanceof Color2;
        IntBuffer buffer = newIntBuffer(items.size() * (colors ? 4 : 3));
        for (Object item : items) {
            if (colors) {
                Color2 c = (Color2) item;
                buffer.put(fixed(c.getRed())).put(fixed(c.getGreen())).put(fixed(c.getBlue())).put(fixed(c.getAlpha()));
            } else {
                ((GLVector) item).put(buffer);
            }
        }
        ((Buffer) buffer).position(0);
        return buffer;
    }

    private static int fixed(float v) {
        return (int) (v * 65536f);
    }

    /**
     * Uploads data into a new GL_ARRAY_BUFFER object, unbinds it and returns its name.
     */
    public static int createBufferObject(GL11 gl, IntBuffer data) {
        int[] ids = new int[1];
        gl.glGenBuffers(1, ids, 0);
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, ids[0]);
        ((Buffer) data).position(0);
        gl.glBufferData(GL11.GL_ARRAY_BUFFER, data.capacity() * 4, data, GL11.GL_STATIC_DRAW);
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        return ids[0];
    }

    /**
     * A new texture name; the caller binds it and uploads.
     */
    public static int genTexture(GL10 gl) {
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        return ids[0];
    }

    /**
     * Uploads the bitmap with generated mipmap levels into a new texture, which stays bound. The
     * bitmap is recycled.
     */
    public static int createTexture(GL10 gl, Bitmap bitmap) {
        int texture = genTexture(gl);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        return texture;
    }

    /**
     * Draws the crop {u, v, w, -h} of the texture at (x, y) in window pixels, origin bottom-left.
     */
    public static void drawTexture(GL10 gl, int texture, int x, int y, int w, int h, int[] crop) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
        ((GL11Ext) gl).glDrawTexiOES(x, y, 0, w, h);
    }

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    public static float invSqrt(float v) {
        return (float) (1.0 / Math.sqrt(v));
    }
}
