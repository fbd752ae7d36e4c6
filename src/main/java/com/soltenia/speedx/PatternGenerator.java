/*
 * Decides where obstacles, movers and spinners go on 12 columns and leaves their creation to a
 * subclass through the abstract add methods. generateRow draws a basis from the Random and the
 * difficulty. It may try a timed multi-row group; otherwise it picks a static obstacle arrangement
 * and returns the extra rows it took. applyPattern copies a predefined PatternGrid instead.
 * Helpers reduce columns modulo 12, so groups wrap from column 11 to 0. Every choice consumes the
 * same Random, so changing the number or order of its calls changes all later patterns for a given
 * seed.
 */
package com.soltenia.speedx;

import com.soltenia.glu.Color2;

import java.util.ArrayList;
import java.util.Random;

/**
 * Generates obstacle patterns row by row and applies predefined pattern grids.
 */
public abstract class PatternGenerator {

	/**
	 * Built once in the static block below. Its 21 entries are chosen by nextInt(palette.length)
	 * or by index from a PatternGrid.
	 */
	public static final Color2[] palette;
	static {
		ArrayList<Color2> cs = new ArrayList<Color2>();
		cs.add(new Color2(.4f, .8f, .3f, .2f));
		cs.add(new Color2(.8f, .8f, .2f, .2f));
		cs.add(new Color2(.3f, .9f, .8f, .2f));
		cs.add(new Color2(.8f, .3f, .7f, .2f));
		cs.add(new Color2(1.0f, .6f, .1f, .2f));
		cs.add(new Color2(.6f, 1.0f, .6f, .2f));
		cs.add(new Color2(.2f, .3f, .9f, .2f));
		cs.add(new Color2(16775946));
		cs.add(new Color2(9043722));
		cs.add(new Color2(982794));
		cs.add(new Color2(16744714));
		cs.add(new Color2(2102527));
		cs.add(new Color2(1376150));
		cs.add(new Color2(7077742));
		cs.add(new Color2(7058175));
		cs.add(new Color2(16739324));
		cs.add(new Color2(16758891));
		cs.add(new Color2(16761093));
		cs.add(new Color2(393028));
		cs.add(new Color2(345087));
		cs.add(new Color2(16713152));
		palette = new Color2[cs.size()];
		// Every entry, whichever constructor built it, then goes through setAlpha(.3f).
		for (int i = 0, l = cs.size(); i < l; ++i) {
			palette[i] = cs.get(i);
			palette[i].setAlpha(.3f);
		}
	}
	
	/**
	 * Scratch buffer with one color per painted cell, reused by drawPatternRows. It limits
	 * cellsPerRow to at most 12.
	 */
	private Color2[] rowColors = new Color2[12];
	/**
	 * -1 means none; generateRow sets it to 10 or 9 after groups that span several rows.
	 */
	private int carryOverRow = -1;

	/**
	 * Returns rowsUsed, not rowCount, as the rows to advance. For each cell, colorIndices wins if
	 * set. Without it, randomColors true keeps the first color for all cells, and false draws a
	 * fresh color per cell. Cell values become the obstacle type.
	 */
	public final int applyPattern(Random rngJesus, PatternGrid pattern, int row) {
		Color2 color = palette[rngJesus.nextInt(palette.length)];
		for (int r = 0; r < pattern.rowCount; ++r) {
			for (int c = 0; c < 12; ++c) {
				if (pattern.cells[r][c] > 0) {
					if (pattern.colorIndices != null) {
						color = palette[pattern.colorIndices[r][c]];
					} else if (!pattern.randomColors) {
						color = palette[rngJesus.nextInt(palette.length)];
					}
					addObstacle(pattern.cells[r][c], row + r, c, color);
				}
			}
		}
		return pattern.rowsUsed;
	}

	/**
	 * Stacks rowCount movers in one column. When solid they share lineDelay; otherwise each later
	 * row starts 150 earlier, so a lineDelay of 1000 gives 1000, 850, 700.
	 */
	private void drawBand(Random rngJesus, int rowCount, int row, int col, long lineDelay, boolean solid) {
		// random palette color
		Color2 color = palette[rngJesus.nextInt(palette.length)];
		for (int i = 0; i < rowCount; ++i)
			addMover(row + i, col, lineDelay - (solid ? 0 : i * 150), color);
	}

	private void drawRandomBands(Random rngJesus, int rowCount, int row, long lineDelay, boolean verticalOrientation) {
		// col is 2 to 9. Vertical bands share one color and one clockwise flag, with start times
		// rising 100 per row. Horizontal bands share the start time and flip both color and
		// clockwise flag every row.
		int col = rngJesus.nextInt(8) + 2;
		boolean background = rngJesus.nextBoolean();
		Color2 color = palette[rngJesus.nextInt(palette.length)];
		Color2 color2 = palette[rngJesus.nextInt(palette.length)];
		for (int i = 0; i < rowCount; ++i) {
			addSpinner(row + i, col, lineDelay + (verticalOrientation ? i * 100 : 0), verticalOrientation ? color : background
					? color : color2, background);
			// alternate between the two colors
			if (!verticalOrientation) background = !background;
		}
	}
	
	private void drawStripes(Random rngJesus, int rowCount, int row, long lineDelay, boolean verticalOrientation) {
		int col = rngJesus.nextInt(8) + 2;
		Color2 color = palette[rngJesus.nextInt(palette.length)];
		for (int i = 0; i < rowCount; ++i) 
			addSpinner(row + i, col, lineDelay, color, verticalOrientation);
	}

	/**
	 * The step 12 / cellsPerRow spreads the cells evenly around the 12 columns. For example, 3
	 * gives a step of 4, so columns c, c+4 and c+8. A cellsPerRow of 0 would divide by zero.
	 */
	private void drawSpacedPattern(Random rngJesus, int type, int row, int cellsPerRow, boolean verticalOrientation) {
		drawPatternRows(rngJesus, type, row, cellsPerRow, 12 / cellsPerRow, verticalOrientation, false);
	}
	
	/**
	 * Paints cellsPerRow cells per row, stepping step columns and wrapping at 12. type only
	 * controls how many rows repeat (when singleRow is false) and is passed on to addObstacle.
	 * With a type of 1, a cellsPerRow of 4 or less can repeat up to 4 rows. With a type
	 * of 2, up to 2 rows.
	 */
	private void drawPatternRows(Random rngJesus, int type, int row, int cellsPerRow, int step, boolean verticalOrientation,
			boolean singleRow) {
		// With singleRow set, or a type other than 1 or 2, exactly one row is drawn.
		int col = rngJesus.nextInt(12);
		int rows = 1;
		if (!singleRow) {
			if (1 == type) {
				if (rngJesus.nextBoolean() || cellsPerRow > 4) {
					rows = 1;
				} else {
					rows = 1 + rngJesus.nextInt(4);
				}
			} else if (2 == type) {
				rows = 1 + (rngJesus.nextBoolean() ? rngJesus.nextInt(2) : 0);
			}
		}
		// With verticalOrientation each cell position gets its own color, repeated down the rows;
		// otherwise one color covers all cells.
		Color2[] colors = rowColors;
		if (verticalOrientation) {
			for (int i = 0; i < cellsPerRow; ++i) {
				colors[i] = palette[rngJesus.nextInt(palette.length)];
			}
		} else {
			Color2 color1 = palette[rngJesus.nextInt(palette.length)];
			for (int i = 0; i < cellsPerRow; ++i) {
				colors[i] = color1;
			}
		}
		
		for (int j = 0; j < rows; ++j) {
			// Example: col 10, cellsPerRow 3 and step 4 paint columns 10, 2 and 6 on each row.
			for (int i = 0, column = col; i < cellsPerRow; ++i, column += step) {
				addObstacle( type, row + j, column % 12, colors[i]);
			}
		}
	}
	
	/**
	 * Puts size cells side by side on one row; col 11 with size 3 gives columns 11, 0 and 1.
	 */
	private void drawRowSpan(Random rngJesus, int type, int row, int col, int size) {
		Color2 color = palette[rngJesus.nextInt(palette.length)];
		for (int i = 0; i < size; ++i)
			addObstacle( type, row, (col + i) % 12, color);
	}
	
	/**
	 * Puts one cell per row on a diagonal, one column further each row; col 10 with width 3 gives
	 * (row, 10), (row+1, 11), (row+2, 0).
	 */
	private void drawChord(Random rngJesus, int type, int row, int width) {
		int col = rngJesus.nextInt(12);
		Color2 color = palette[rngJesus.nextInt(palette.length)];
		for (int i = 0; i < width; ++i)
			addObstacle( type, row + i, (col + i) % 12, color);
	}

	/**
	 * @return number of extra rows taken by the generated pattern
	 */
	public int generateRow(Random rngJesus, long time, int startRow, int difficulty, boolean fourRowPatterns,
			boolean allowHardGroupings, boolean fourRowSpacedCombinations, boolean useAllPatterns,
			boolean useSubrowGroups, boolean tripleExtended) {
		if (difficulty == 0) {
			drawSpacedPattern(rngJesus, 1, startRow, 1, false);
			return 0;
		}
		// Both flags consume a draw even when the chosen case ignores them.
		boolean spikeSpans = tripleExtended && rngJesus.nextInt(3) == 0;
		boolean blockSpans = allowHardGroupings && rngJesus.nextInt(3) == 0;
		// basis starts in 0 to min(difficulty, 15). Above difficulty 5 it is raised by one, capped
		// at difficulty + 1. Difficulty 7 gives 1 to 8. Difficulty 15 or more gives 1 to 16, and
		// 16 matches no case, so nothing is placed and 0 is returned.
		int basis = rngJesus.nextInt(Math.min(difficulty + 1, 16));
		if (difficulty > 5)
			basis = Math.min(basis + 1, difficulty + 1);

		boolean usedPattern = false;
		// When allowed, a timed group is tried half the time. usedPattern is set only when a
		// branch really draws. If its flag rules the branch out, the static switch below still
		// runs with the same basis. Bases 1, 5, 7 and 9 to 16 have no group here.
		if (fourRowPatterns && (useSubrowGroups || useAllPatterns) && rngJesus.nextBoolean()) {
			switch (basis) {
			case 0:
				if (rngJesus.nextBoolean()) {
					if (useSubrowGroups) {
						drawBand(rngJesus, 1, startRow, rngJesus.nextInt(12), time, true);
						usedPattern = true;
					}
				} else if (useAllPatterns) {
					drawRandomBands(rngJesus, 1, startRow, time, true);
					usedPattern = true;
				}
				break;
			case 2:
				if (rngJesus.nextBoolean()) {
					if (useSubrowGroups) {
						drawBand(rngJesus, 2, startRow, rngJesus.nextInt(12), time, rngJesus.nextBoolean());
						usedPattern = true;
					}
				} else if (useAllPatterns) {
					drawRandomBands(rngJesus, 2, startRow, time, false);
					usedPattern = true;
				}
				break;
			case 3:
				if (rngJesus.nextBoolean()) {
					if (useAllPatterns) {
						drawRandomBands(rngJesus, 3, startRow, time, false);
						usedPattern = true;
					}
				} else if (useSubrowGroups) {
					drawBand(rngJesus, 3, startRow, rngJesus.nextInt(12), time, rngJesus.nextBoolean());
					usedPattern = true;
				}
				break;
			case 4:
				if (rngJesus.nextBoolean() && !allowHardGroupings) {
					if (useSubrowGroups) {
						int col = rngJesus.nextInt(12);
						drawBand(rngJesus, 1, startRow, col, time, true);
						// The second band sits three columns on and starts 500 earlier.
						drawBand(rngJesus, 1, startRow + 1, (col + 3) % 12, time - 500L, true);
						usedPattern = true;
					}
				} else if (useAllPatterns) {
					drawStripes(rngJesus, rngJesus.nextInt(2) + 2, startRow, time, rngJesus.nextBoolean());
					usedPattern = true;
				}
				break;
			case 6:
				if (useAllPatterns) {
					drawRandomBands(rngJesus, rngJesus.nextInt(4) + 3, startRow, time, true);
					usedPattern = true;
				}
				break;
			case 8:
				if (useAllPatterns) {
					boolean horizontal = rngJesus.nextBoolean();
					drawStripes(rngJesus, 2, startRow, time, horizontal);
					drawStripes(rngJesus, 2, startRow + 2, time, !horizontal);
					usedPattern = true;
				}
				break;
			default:
				break;
			}
		}

		carryOverRow = -1;
		if (!usedPattern) {
			switch (carryOverRow > 0 ? Math.min(carryOverRow, basis) : basis) {
			case 0:
				drawSpacedPattern(rngJesus, 1, startRow, 1, false);
				return 0;
			case 1:
				if (fourRowSpacedCombinations) {
					drawSpacedPattern(rngJesus, 2, startRow, 1, false);
					return 0;
				}
				// fall through
			case 2:
				if (blockSpans) {
					// Basis 1 lands here too when fourRowSpacedCombinations is false. With
					// blockSpans set, a two-cell span of type 1 or 2 replaces the spaced pair.
					drawRowSpan(rngJesus, rngJesus.nextBoolean() ? 1 : 2, startRow, rngJesus.nextInt(12), 2);
					return 0;
				}
				drawSpacedPattern(rngJesus, 1, startRow, 2, false);
				return 0;
			case 3:
				if (spikeSpans) {
					drawRowSpan(rngJesus, 3, startRow, rngJesus.nextInt(12), 3);
					return 0;
				}
				if (blockSpans) {
					drawRowSpan(rngJesus, 1, startRow, rngJesus.nextInt(12), 3);
					return 0;
				}
				if (!allowHardGroupings && rngJesus.nextBoolean()) {
					// Three cells on a single row, four columns apart, such as 1, 5 and 9.
					drawPatternRows(rngJesus, 1, startRow, 3, 4, rngJesus.nextBoolean(), true);
					return 0;
				}
				drawChord(rngJesus, 1, startRow, 3);
				return 0;
			case 4: {
				if (spikeSpans) {
					int col = rngJesus.nextInt(12);
					drawRowSpan(rngJesus, 3, startRow, col, 2);
					drawRowSpan(rngJesus, 3, startRow, (col + 6) % 12, 2);
					return 0;
				}
				int col = rngJesus.nextInt(12);
				Color2 color = palette[rngJesus.nextInt(palette.length)];
				// Two diagonal pairs six columns apart; col 9 gives 9 and 3 on the first row, then
				// 10 and 4 on the next.
				for (int i = 0; i < 2; ++i) {
					addObstacle(1, startRow + i, (col + i) % 12, color);
					addObstacle(1, startRow + i, (col + 6 + i) % 12, color);
				}
				return 0;
			}
			case 5:
				if (fourRowSpacedCombinations) {
					drawChord(rngJesus, 2, startRow, 2);
					return 0;
				}
				// fall through
			case 8:
				// Step 3 with three cells gives a tight group, such as columns 4, 7 and 10,
				// repeated on up to four rows.
				drawPatternRows(rngJesus, 1, startRow, 3, 3, rngJesus.nextBoolean(), false);
				return 0;
			case 6:
				drawSpacedPattern(rngJesus, 1, startRow, 3, rngJesus.nextBoolean());
				return 0;
			case 7:
				if (fourRowSpacedCombinations) {
					int col = rngJesus.nextInt(12);
					Color2 color = palette[rngJesus.nextInt(palette.length)];
					// Three rows: col - 1, then col with type 2, then col + 5; col 0 gives 11, 0
					// and 5.
					addObstacle(1, startRow, (col + 12 - 1) % 12, color);
					addObstacle(2, startRow + 1, col, color);
					addObstacle(1, startRow + 2, (col + 6 - 1) % 12, color);
					return 0;
				}
				// fall through
			case 14: {
				// Three-row diagonals six columns apart in two colors. Basis 7 lands here when
				// fourRowSpacedCombinations is false.
				int col = rngJesus.nextInt(12);
				Color2 color = palette[rngJesus.nextInt(palette.length)];
				Color2 color2 = palette[rngJesus.nextInt(palette.length)];
				for (int i = 0; i < 3; ++i) {
					addObstacle(1, startRow + i, (col + i) % 12, color);
					addObstacle(1, startRow + i, (col + 6 + i) % 12, color2);
				}
				carryOverRow = 10;
				return 1;
			}
			case 9:
				if (fourRowSpacedCombinations) {
					int col = rngJesus.nextInt(12);
					Color2 color = palette[rngJesus.nextInt(palette.length)];
					addObstacle(2, startRow, col, color);
					addObstacle(2, startRow + 1, (col + 3) % 12, color);
					return 0;
				}
				// fall through
			case 10:
				// Basis 9 lands here when fourRowSpacedCombinations is false. Spans are four cells
				// wide; otherwise four cells go three columns apart.
				if (spikeSpans) {
					drawRowSpan(rngJesus, 3, startRow, rngJesus.nextInt(12), 4);
					return 0;
				}
				if (blockSpans) {
					drawRowSpan(rngJesus, 1, startRow, rngJesus.nextInt(12), 4);
					return 0;
				}
				drawSpacedPattern(rngJesus, 1, startRow, 4, rngJesus.nextBoolean());
				return 0;
			case 12:
				if (fourRowSpacedCombinations) {
					drawChord(rngJesus, 2, startRow, 3);
					carryOverRow = 9;
					return 1;
				}
				// fall through
			case 11: {
				// Three two-row diagonals four columns apart in one color. Basis 12 lands here
				// without fourRowSpacedCombinations.
				int col = rngJesus.nextInt(12);
				Color2 color = palette[rngJesus.nextInt(palette.length)];
				for (int i = 0; i < 2; ++i) {
					addObstacle(1, startRow + i, (col + i) % 12, color);
					addObstacle(1, startRow + i, (col + 4 + i) % 12, color);
					addObstacle(1, startRow + i, (col + 8 + i) % 12, color);
				}
				carryOverRow = 10;
				return 1;
			}
			case 13:
				drawChord(rngJesus, 1, startRow, 6);
				carryOverRow = 9;
				return 2;
			case 15:
				if (spikeSpans) {
					// Half the time two opposite three-cell spans, a quarter of the time one
					// six-cell span, and a quarter three two-cell spans four columns apart.
					if (rngJesus.nextBoolean()) {
						int col = rngJesus.nextInt(12);
						drawRowSpan(rngJesus, 3, startRow, col, 3);
						drawRowSpan(rngJesus, 3, startRow, (col + 6) % 12, 3);
					} else if (rngJesus.nextBoolean()) {
						drawRowSpan(rngJesus, 3, startRow, rngJesus.nextInt(12), 6);
					} else {
						int col = rngJesus.nextInt(12);
						drawRowSpan(rngJesus, 3, startRow, col, 2);
						drawRowSpan(rngJesus, 3, startRow, (col + 4) % 12, 2);
						drawRowSpan(rngJesus, 3, startRow, (col + 8) % 12, 2);
					}
				} else {
					drawSpacedPattern(rngJesus, spikeSpans && rngJesus.nextBoolean() ? 3 : 1, startRow, 6, false);
				}
				carryOverRow = 9;
				return 1;
			default:
				break;
			}
		}
		return 0;
	}
	
	/**
	 * Subclasses create the entities. Every col this class passes lies in 0 to 11, while rows may
	 * run past startRow by the group's height.
	 */
	protected abstract void addObstacle(int type, int row, int col, Color2 color);
	protected abstract void addMover(int row, int col, long startTime, Color2 color);
	protected abstract void addSpinner(int row, int col, long startTime, Color2 color, boolean clockwise);
	public abstract void addPowerupSpot(int type, int row, int col);
	public abstract void addZoneRow(int zone, int row);
	public abstract void addShieldSpot(int row, int col);
	
}
