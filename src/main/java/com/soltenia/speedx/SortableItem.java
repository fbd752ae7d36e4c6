package com.soltenia.speedx;

import com.soltenia.glu.Color2;

/**
 * Base class for items ordered by their sort key.
 */
public class SortableItem implements Comparable {
	
	/** Visibility status */
	public boolean visible;
	/** Color corresponding to object */
	public Color2 color;
	/** Value used for ordering */
	public int sortKey;
	public int rank;

	/**
	 * Ascending by sortKey only; rank plays no part. The argument must be a SortableItem, or the
	 * cast throws.
	 */
	@Override
	public int compareTo(Object another) {
		return this.sortKey - ((SortableItem) another).sortKey;
	}
	
}
