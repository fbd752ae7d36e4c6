package com.soltenia.speedx.legacy;

import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.soltenia.glu.BufferUtil;
import com.soltenia.utils.ObjectPool;

/**
 * Holds data for up to 60 rows. Each row has rowSize packed RGBA ints for color and three
 * fixed-point coordinates per vertex.
 */
final class RowBuffers {
    final Board owner;

    int rowCount;
    IntBuffer vertexBuffer;
    IntBuffer colorBuffer;
    int[] vertexData;
    int[] colorData;

    int rowSize;
    IntBuffer texBuffer;
    ShortBuffer indexBuffer;
    int trianglesPerRow;
    boolean dirty;


    RowBuffers(Board owner, int rowSize, short[] indices, int[] texCoords) {
        this.owner = owner;

        vertexBuffer = BufferUtil.newIntBuffer(rowSize * 3 * 60);
        vertexData = new int[rowSize * 3 * 60];
        // Big-endian, so an int written as 0xRRGGBBAA reaches GL as the bytes R, G, B, A, the
        // order GL_UNSIGNED_BYTE colors are read in.
        colorBuffer = BufferUtil.newOrderedIntBuffer(rowSize * 60, ByteOrder.BIG_ENDIAN);
        colorData = new int[rowSize * 60];
        indexBuffer = BufferUtil.newShortBuffer(indices.length);
        indexBuffer.put(indices);
        indexBuffer.position(0);
        texBuffer = BufferUtil.newIntBuffer(texCoords.length);
        texBuffer.put(texCoords);
        texBuffer.position(0);
        this.rowSize = rowSize;
        // indices hold 3 entries per triangle for all 60 rows, so 360 indices give 2 triangles per
        // row.
        trianglesPerRow = indices.length / 180;
    }

    final void updateBuffers() {
        // With deferUploads set, the copy waits for flushIfDirty. An empty set of rows skips the
        // copy.
        if (owner.deferUploads)
            dirty = true;
        else {
            if (rowCount > 0) uploadBuffers();
            dirty = false;
        }
    }

    final void flushIfDirty() {
        if (dirty && rowCount > 0) uploadBuffers();
    }

    private void uploadBuffers() {
        vertexBuffer.position(0);
        vertexBuffer.put(vertexData);
        vertexBuffer.position(0);
        colorBuffer.position(0);
        colorBuffer.put(colorData);
        colorBuffer.position(0);
    }

    /**
     * Shifts every row above remove down one slot; remove must be 0..59. The last slot keeps its
     * old data.
     */
    final void removeRow(int remove) {
        System.arraycopy(colorData, (remove + 1) * rowSize, colorData, rowSize * remove,
                (60 - remove - 1) * rowSize);
        int _rowSize = rowSize * 3;
        System.arraycopy(vertexData, (remove + 1) * _rowSize, vertexData, _rowSize * remove,
                (60 - remove - 1) * _rowSize);
        rowCount--;
        updateBuffers();
    }

    /**
     * Drops the oldest drop rows from the front. A drop above 60 gives arraycopy a negative
     * length, which throws.
     */
    final void dropRows(int drop) {
        if (drop > 0) {
            System.arraycopy(colorData, rowSize * drop, colorData, 0, (60 - drop) * rowSize);
            int _rowSize = rowSize * 3;
            System.arraycopy(vertexData, _rowSize * drop, vertexData, 0, (60 - drop) * _rowSize);
            rowCount -= drop;
            updateBuffers();
        }
    }

    final void draw(GL10 gl, long t, ObjectPool particles) {
        if (rowCount > 0 || !particles.isInUseEmpty()) {
            gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuffer);
            gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
            if (rowCount > 0) {
                // Draws from the tail of the index buffer: with 2 triangles per row and 5 rows,
                // the last 30 indices.
                indexBuffer.position(indexBuffer.capacity() - trianglesPerRow * 3 * rowCount);
                gl.glDrawElements(GL10.GL_TRIANGLES, trianglesPerRow * 3 * rowCount,
                        GL10.GL_UNSIGNED_SHORT, indexBuffer);
            }
            owner.drawSpritesAndUI(gl, t, particles);
        }
    }
}
