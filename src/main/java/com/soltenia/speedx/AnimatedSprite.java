package com.soltenia.speedx;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.GLVector;

import java.nio.FloatBuffer;

/**
 * Container class for visual items not based on mesh templates
 */
public class AnimatedSprite extends SortableItem {
	
	/** Indicates whether item is being displayed or not */
	public boolean active;
	/** Identifier for effect type */
	public int kind;
	/** Number of horizontal animation sections in sprite sheet */
	public int cols;
	/** Number of vertical animation sections in sprite sheet */
	public int rows;
	/** Index of current animation frame */
	public int index;
	/** Playback start time for effect */
	public long startTime;
	/** Transparency of the entire sprite */
	public float alpha;
	/** Raw mesh data */
	public FloatBuffer vertexBuffer = BufferUtil.newFloatBuffer(18 * 4);
	/** Sprite center position */
	public GLVector position = new GLVector();
	/** Sprite velocity component */
	public GLVector velocity = new GLVector();
	
}
