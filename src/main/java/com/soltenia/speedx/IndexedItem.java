package com.soltenia.speedx;

/**
 * Sortable item carrying an index.
 */
public class IndexedItem extends SortableItem {
	
	/**
	 * Carried next to sortKey; compareTo does not look at it.
	 */
	public int index;
	
}
