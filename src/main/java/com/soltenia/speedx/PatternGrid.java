package com.soltenia.speedx;

/**
 * Container for representing predefined patterns of entities
 */
public final class PatternGrid {
	
	/** Number of rows in this grid */
	public final int rowCount;
	
	/** Number of rows used to display this pattern */
	public int rowsUsed;
	
	/** Cell values for each slot; 0 is empty */
	public final int[][] cells;
	
	/** Palette indices for individual cells */
	public int[][] colorIndices;
	
	/** If false and no color indices are set, a separate random color is chosen for each entity */
	public boolean randomColors;
	
	/**
	 * Every row has exactly 12 columns, matching the generator's fixed width. rowsUsed and
	 * colorIndices are left for the caller to set.
	 */
	public PatternGrid(int rows) {
		rowCount = rows;
		cells = new int[rows][12];
	}
	
}
