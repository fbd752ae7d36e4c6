/*
 * A DrawItem holding a 72-int index buffer, vertex and texture-coordinate vectors and a start
 * time, without SpriteItem's extra draw fields.
 */
package com.soltenia.speedx.legacy;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.GLVector;

import java.nio.IntBuffer;

public class TimedItem extends DrawItem {
    public IntBuffer indexBuffer = BufferUtil.newIntBuffer(72);
    public GLVector vertices = new GLVector();
    public GLVector texCoords = new GLVector();
    public long startTime;
}
