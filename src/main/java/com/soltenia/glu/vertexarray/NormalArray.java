/*
 * Extends the vertex array with one normal per vertex, collected by addNormal before compile.
 * compile turns the normals into a fixed-point buffer, plus a buffer object when useBuffers is set
 * on GL11, and draw sets the normal pointer after the base class sets the vertex pointer.
 */
package com.soltenia.glu.vertexarray;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.GLVector;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class NormalArray extends VertexArray {

    private List normals;
    private IntBuffer normalBuffer;

    private int normalBufferId;

    public NormalArray() {
        normals = new ArrayList();
    }

    @Override
    public final void compile(GL10 gl) {
        // Normals must be converted before super.compile sets compiled, or this branch would never
        // run.
        if (!compiled) {
            normalBuffer = BufferUtil.toFixedBuffer(normals);
            normals = null;
        }
        super.compile(gl);
        if (useBuffers && gl instanceof GL11)
            normalBufferId = BufferUtil.createBufferObject((GL11) gl, normalBuffer);
    }

    @Override
    public final void draw(GL10 gl) {
        super.draw(gl);

        // A nonzero id means a buffer object exists, so the pointer is an offset into it.
        // Otherwise the client buffer is rewound and passed directly.
        if (normalBufferId != 0) {
            GL11 gl11 = (GL11) gl;
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, normalBufferId);
            gl11.glNormalPointer(GL10.GL_FIXED, 0, 0);
        } else {
            normalBuffer.position(0);
            gl.glNormalPointer(GL10.GL_FIXED, 0, normalBuffer);
        }
    }

    /**
     * Adds the vertex and its normal together so both lists stay the same length.
     */
    public static void addNormal(NormalArray array, float vx, float vy, float vz, float nx, float ny, float nz) {
        array.addVertex(vx, vy, vz);
        array.normals.add(new GLVector(nx, ny, nz));
    }
}
