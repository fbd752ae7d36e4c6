package com.soltenia.speedx;

/**
 * Sortable item carrying an index.
 */
public class IndexedItem extends SortableItem {
	
	/**
	 * Carried next to segment; compareTo does not look at it.
	 */
	public int type;
	
}
