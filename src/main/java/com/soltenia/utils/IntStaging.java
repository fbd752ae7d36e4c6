/*
 * Collects ints in a plain array, then copies a prefix into an int buffer from BufferUtil.
 */
package com.soltenia.utils;

import java.nio.Buffer;
import java.nio.IntBuffer;

import com.soltenia.glu.BufferUtil;

public final class IntStaging {
    
    public IntBuffer buffer;
    public int[]     array;

    public IntStaging(int size) {
        buffer = BufferUtil.newIntBuffer(size);
        array  = new int[size];
    }
    
    public final void upload(int length) {
        ((Buffer) buffer).position(0);
        buffer.put(array, 0, length);
        ((Buffer) buffer).position(0);
    }
}
