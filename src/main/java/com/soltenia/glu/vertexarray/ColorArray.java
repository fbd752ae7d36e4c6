/*
 * Extends the vertex array with one packed color per vertex, collected by addColor before compile.
 * compile turns the colors into a fixed-point buffer, plus a buffer object on GL11, and draw sets
 * the color pointer after the base class sets the vertex pointer.
 */
package com.soltenia.glu.vertexarray;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.Color2;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class ColorArray extends VertexArray {

    private List colors;
    private IntBuffer colorBuffer;

    private int colorBufferId;

    public ColorArray() {
        colors = new ArrayList();
    }

    @Override
    public final void compile(GL10 gl) {
        // Colors must be converted before super.compile sets compiled, or this branch would never
        // run.
        if (!compiled) {
            colorBuffer = BufferUtil.toFixedBuffer(colors);
            colors = null;
        }
        super.compile(gl);
        if (gl instanceof GL11)
            colorBufferId = BufferUtil.createBufferObject((GL11) gl, colorBuffer);
    }

    @Override
    public final void draw(GL10 gl) {
        super.draw(gl);

        // A nonzero id means a buffer object exists, so the pointer is an offset into it.
        // Otherwise the client buffer is rewound and passed directly.
        if (colorBufferId != 0) {
            GL11 gl11 = (GL11) gl;
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, colorBufferId);
            gl11.glColorPointer(4, GL10.GL_FIXED, 0, 0);
        } else {
            colorBuffer.position(0);
            gl.glColorPointer(4, GL10.GL_FIXED, 0, colorBuffer);
        }
    }

    public static void addColor(ColorArray array, float x, float y, float z, int packedRgba) {
        array.addVertex(x, y, z);
        array.colors.add(new Color2(packedRgba));
    }
}
