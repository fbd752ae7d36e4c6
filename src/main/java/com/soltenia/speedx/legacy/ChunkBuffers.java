package com.soltenia.speedx.legacy;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.Color2;
import com.soltenia.glu.GLVector;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

final class ChunkBuffers {

    IntBuffer indexBuf;

    GLVector vertexCache;
    GLVector[] vertexArrays;
    GLVector[] colorArrays;
    ShortBuffer[] indexBuffers;
    Color2 color;
    int count;
    long timestamp;

    final Board owner;

    /**
     * Every slot of both 14-entry arrays is filled, so none is null. indexBuffers and color start
     * unset.
     */
    public ChunkBuffers(Board owner) {
        this.owner = owner;

        vertexArrays = new GLVector[14];
        vertexCache = new GLVector();
        colorArrays = new GLVector[14];

        for (int i = 0; i < 14; i++) {
            vertexArrays[i] = new GLVector();
            colorArrays[i] = new GLVector();
        }

        indexBuf = BufferUtil.newIntBuffer(168);
    }
}
