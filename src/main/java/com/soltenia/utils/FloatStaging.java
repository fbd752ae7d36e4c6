/*
 * Collects floats in a plain array, then copies a prefix into a float buffer from BufferUtil.
 */
package com.soltenia.utils;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import com.soltenia.glu.BufferUtil;

public final class FloatStaging {
    
    public FloatBuffer buffer;
    public float[]     array;

    public FloatStaging(int size) {
        buffer = BufferUtil.newFloatBuffer(size);
        array  = new float[size];
    }
    
    public final void upload(int length) {
        ((Buffer) buffer).position(0);
        buffer.put(array, 0, length);
        ((Buffer) buffer).position(0);
    }
}
