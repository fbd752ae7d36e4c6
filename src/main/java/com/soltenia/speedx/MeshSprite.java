package com.soltenia.speedx;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.GLVector;

import java.nio.FloatBuffer;

/**
 * Container class for a mesh-based visual item.
 */
public class MeshSprite extends SortableItem {
	
	/** Raw mesh data */
	public FloatBuffer vertexBuffer = BufferUtil.newFloatBuffer(18 * 4);
	/** Mesh center position */
	public GLVector position = new GLVector();
	/** Mesh velocity */
	public GLVector velocity = new GLVector();
	/** Playback start time for effect */
	public long startTime;
	
}
