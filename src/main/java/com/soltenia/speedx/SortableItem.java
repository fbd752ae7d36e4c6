package com.soltenia.speedx;

import com.soltenia.glu.Color2;

/**
 * Base class for items ordered by their sort key.
 */
public class SortableItem implements Comparable {
	
	/** Whether the item is placed on the tunnel */
	public boolean placed;
	/** Color corresponding to object */
	public Color2 color;
	/** Segment of the item, used for ordering */
	public int segment;
	/** Lane of the item */
	public int lane;

	/**
	 * Ascending by segment only; lane plays no part. The argument must be a SortableItem, or the
	 * cast throws.
	 */
	@Override
	public int compareTo(Object another) {
		return this.segment - ((SortableItem) another).segment;
	}
	
}
