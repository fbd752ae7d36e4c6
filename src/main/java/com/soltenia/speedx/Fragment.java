package com.soltenia.speedx;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.Color2;
import com.soltenia.glu.GLVector;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * One exploding obstacle of an EffectRenderer: up to 14 pieces, each with its centre, spin axis
 * and index buffer into vertexBuffer.
 */
final class Fragment {

    FloatBuffer vertexBuffer;

    GLVector origin;
    GLVector[] points;
    GLVector[] axes;
    ShortBuffer[] indexBuffers;
    Color2 color;
    int vertexCount;
    long startTime;

    final EffectRenderer renderer;

    /**
     * Every slot of both 14-entry arrays is filled, so none is null. indexBuffers and color start
     * unset.
     */
    public Fragment(EffectRenderer renderer) {
        this.renderer = renderer;

        points = new GLVector[14];
        origin = new GLVector();
        axes = new GLVector[14];

        for (int i = 0; i < 14; i++) {
            points[i] = new GLVector();
            axes[i] = new GLVector();
        }

        vertexBuffer = BufferUtil.newFloatBuffer(168);
    }
}
