package com.soltenia.speedx;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.GLVector;

import java.nio.FloatBuffer;

/**
 * Container class for visual items not based on mesh templates
 */
public class AnimatedSprite extends SortableItem {
	
	/** Direction of the spinner's turn: toward the next lane when true */
	public boolean clockwise;
	/** Lane that a hit is tested on, -1 for none */
	public int hitLane;
	/** Neighbour lane covered during the turn, -1 for none */
	public int sideLane;
	/** Lane painted for the spinner */
	public int paintLane;
	/** Next lane painted for the spinner, -1 for none */
	public int nextPaintLane;
	/** Playback start time for effect */
	public long startTime;
	/** Current turn angle in degrees */
	public float angle;
	/** Raw mesh data */
	public FloatBuffer vertexBuffer = BufferUtil.newFloatBuffer(18 * 4);
	/** Point the spinner turns about */
	public GLVector pivot = new GLVector();
	/** Axis the spinner turns about */
	public GLVector axis = new GLVector();
	
}
