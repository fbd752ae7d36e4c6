/*
 * A DrawItem carrying a 72-int index buffer, vertex and texture-coordinate vectors and a start
 * time, plus index, count, visible, mode, stride and alpha fields.
 */
package com.soltenia.speedx.legacy;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.GLVector;

import java.nio.IntBuffer;

public class SpriteItem extends DrawItem {
    public IntBuffer indexBuffer = BufferUtil.newIntBuffer(72);
    public GLVector vertices = new GLVector();
    public GLVector texCoords = new GLVector();
    public long startTime;

    public int index, count;
    public boolean visible;

    public int mode;
    public int stride;

    public float alpha;
}
