package com.soltenia.speedx;

import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.soltenia.glu.BufferUtil;
import com.soltenia.utils.ObjectPool;

/**
 * Holds data for up to 60 objects of one EffectRenderer batch. Each object has verticesPerObject
 * packed RGBA ints for color and three float coordinates per vertex.
 */
final class VertexBatch {
    final EffectRenderer owner;

    int count;
    FloatBuffer vertexBuffer;
    IntBuffer colorBuffer;
    float[] vertices;
    int[] colors;

    int verticesPerObject;
    FloatBuffer texBuffer;
    ShortBuffer indexBuffer;
    int trianglesPerObject;
    boolean dirty;


    VertexBatch(EffectRenderer owner, int verticesPerObject, short[] indices, float[] texCoords) {
        this.owner = owner;

        vertexBuffer = BufferUtil.newFloatBuffer(verticesPerObject * 3 * 60);
        vertices = new float[verticesPerObject * 3 * 60];
        // Big-endian, so an int written as 0xRRGGBBAA reaches GL as the bytes R, G, B, A, the
        // order GL_UNSIGNED_BYTE colors are read in.
        colorBuffer = BufferUtil.newIntBuffer(verticesPerObject * 60, ByteOrder.BIG_ENDIAN);
        colors = new int[verticesPerObject * 60];
        indexBuffer = BufferUtil.newShortBuffer(indices.length);
        indexBuffer.put(indices);
        indexBuffer.position(0);
        texBuffer = BufferUtil.newFloatBuffer(texCoords.length);
        texBuffer.put(texCoords);
        texBuffer.position(0);
        this.verticesPerObject = verticesPerObject;
        // indices hold 3 entries per triangle for all 60 objects, so 360 indices give 2 triangles
        // per object.
        trianglesPerObject = indices.length / 180;
    }

    final void rebuild() {
        // While the owner is updating, the copy waits for unmap. An empty batch skips the copy.
        if (owner.updating)
            dirty = true;
        else {
            if (count > 0) uploadBuffers();
            dirty = false;
        }
    }

    final void unmap() {
        if (dirty && count > 0) uploadBuffers();
    }

    private void uploadBuffers() {
        vertexBuffer.position(0);
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
        colorBuffer.position(0);
        colorBuffer.put(colors);
        colorBuffer.position(0);
    }

    /**
     * Shifts every object above slot down one slot; slot must be 0..59. The last slot keeps
     * its old data.
     */
    final void releaseSlot(int slot) {
        System.arraycopy(colors, (slot + 1) * verticesPerObject, colors, verticesPerObject * slot,
                (60 - slot - 1) * verticesPerObject);
        int floatsPerObject = verticesPerObject * 3;
        System.arraycopy(vertices, (slot + 1) * floatsPerObject, vertices, floatsPerObject * slot,
                (60 - slot - 1) * floatsPerObject);
        count--;
        rebuild();
    }

    /**
     * Drops the oldest drop objects from the front. A drop above 60 gives arraycopy a negative
     * length, which throws.
     */
    final void removeSlot(int drop) {
        if (drop > 0) {
            System.arraycopy(colors, verticesPerObject * drop, colors, 0, (60 - drop) * verticesPerObject);
            int floatsPerObject = verticesPerObject * 3;
            System.arraycopy(vertices, floatsPerObject * drop, vertices, 0, (60 - drop) * floatsPerObject);
            count -= drop;
            rebuild();
        }
    }

    final void draw(GL10 gl, long time, ObjectPool fragments) {
        if (count > 0 || !fragments.isInUseEmpty()) {
            gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            if (count > 0) {
                // Draws from the tail of the index buffer: with 2 triangles per object and 5
                // objects, the last 30 indices.
                indexBuffer.position(indexBuffer.capacity() - trianglesPerObject * 3 * count);
                gl.glDrawElements(GL10.GL_TRIANGLES, trianglesPerObject * 3 * count,
                        GL10.GL_UNSIGNED_SHORT, indexBuffer);
            }
            EffectRenderer.drawFragments(gl, time, fragments);
        }
    }
}
