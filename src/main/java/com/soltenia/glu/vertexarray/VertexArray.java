/*
 * Collects vertex positions as GLVectors, then compile freezes them into one fixed-point IntBuffer
 * and, on a GL11 context, a buffer object, and draw points GL at whichever exists. Subclasses add
 * one attribute per vertex through addVertex. Adding after compile throws, and drawing before it
 * throws.
 */
package com.soltenia.glu.vertexarray;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.GLVector;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class VertexArray {

    boolean compiled;

    final boolean useBuffers = true;

    int vertexBufferId;
    /**
     * Tracks how many vertices were added, and it stays valid after vertices is dropped on
     * compile.
     */
    int count;

    List vertices = new ArrayList();
    IntBuffer vertexBuffer;

    public void compile(GL10 gl) {
        if (!compiled) {
            vertexBuffer = BufferUtil.toFixedBuffer(vertices);
            vertices = null;
            compiled = true;
        }
        if (useBuffers && gl instanceof GL11)
            vertexBufferId = BufferUtil.createBufferObject((GL11) gl, vertexBuffer);
    }

    public void draw(GL10 gl) {
        if (!compiled)
            throw new IllegalStateException("Array is not compiled");

        if (vertexBufferId != 0) {
            GL11 gl11 = (GL11) gl;
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
            gl11.glVertexPointer(3, GL10.GL_FIXED, 0, 0);
        } else {
            vertexBuffer.position(0);
            gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
        }
    }

    public final int getCount() {
        return count;
    }

    final void addVertex(float x, float y, float z) {
        if (compiled)
            throw new IllegalStateException("Array is already compiled");
        vertices.add(new GLVector(x, y, z));
        count = vertices.size();
    }
}
