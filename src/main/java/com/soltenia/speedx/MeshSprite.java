package com.soltenia.speedx;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.GLVector;

import java.nio.FloatBuffer;

/**
 * Container class for a mesh-based visual item.
 */
public class MeshSprite extends SortableItem {
	
	/** Raw mesh data */
	public FloatBuffer vertices = BufferUtil.newFloatBuffer(18 * 4);
	/** Current offset of the mesh along its direction */
	public GLVector offset = new GLVector();
	/** Direction of the mesh's swing */
	public GLVector direction = new GLVector();
	/** Playback start time for effect */
	public long startTime;
	
}
