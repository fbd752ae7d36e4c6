package com.soltenia.speedx;

/**
 * Provides a width and a height.
 */
public abstract class Dimensions {

	/** Width. */
	public abstract int getWidth();
	/** Height. */
	public abstract int getHeight(); 
}
