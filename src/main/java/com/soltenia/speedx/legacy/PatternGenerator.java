/*
 * Fills rows of a 12-column grid whose columns wrap around, picking shapes at random and passing
 * each cell to the subclass through addMover, addObstacle or addSpinner. Each generateRow call
 * draws a shape index from the level. When the allow flags permit, it first tries a bar or stripe
 * pattern, and otherwise places one of the obstacle layouts starting at row count. Several layouts
 * store a cap in lockRows and return 1 or 2 instead of 0; the next call uses that cap to limit its
 * index and then clears it. Every color comes from the static palette2, and checkered reuses the
 * scratch array c across calls.
 */
package com.soltenia.speedx.legacy;

import com.soltenia.glu.Color2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Generates random rows of colored cells.
 */
abstract class PatternGenerator extends com.soltenia.speedx.PatternGenerator {

    /**
     * Scratch colors for checkered, filled fresh for the first count slots on each call, so count
     * may not exceed 12; slots past count keep values from earlier calls but are never read.
     */
    private Color2[] c = new Color2[12];
    /**
     * Upper bound on the next call's shape index, left by the previous call; -1 or any value not
     * above 0 means no bound.
     */
    private int lockRows = -1;

    /**
     * Paints a vertical run of layer cells in column x0 from row yBase. When sameTime is false each
     * row starts 150 earlier than the one below it: three rows get t0, t0-150 and t0-300. When
     * sameTime is true they all share t0.
     */
    private void bar(Random rnd, int layer, int yBase, int x0, long t0, boolean sameTime) {
        // The color is drawn once, so every row of the bar shares it.
        Color2 color = palette2[rnd.nextInt(palette2.length)];
        for (int i = 0; i < layer; i++)
            addMover(yBase + i, x0, t0 - (sameTime ? 0 : i * 150), color);
    }

    /**
     * Gives every row the same width, start time and color, and passes vert through unchanged.
     */
    private void stripesStatic(Random rnd, int layer, int yBase, long t0, boolean vert) {
        // Width falls in 2..9, because nextInt(8) yields 0..7.
        int w = rnd.nextInt(8) + 2;
        Color2 color = palette2[rnd.nextInt(palette2.length)];
        for (int i = 0; i < layer; i++)
            addSpinner(yBase + i, w, t0, color, vert);
    }

    /**
     * Vertical mode gives every row color1, and each row starts 100 later than the one before.
     * Otherwise the rows alternate between the two colors, and the flag passed to addSpinner
     * flips on every row.
     */
    private void stripesAnimated(Random rnd, int layer, int yBase, long t, boolean vert) {
        int w = rnd.nextInt(8) + 2;
        // In alternating mode this picks which color and flag row 0 starts with; in vertical mode
        // it is the flag for every row.
        boolean first = rnd.nextBoolean();
        Color2 color1 = palette2[rnd.nextInt(palette2.length)];
        Color2 color2 = palette2[rnd.nextInt(palette2.length)];
        for (int i = 0; i < layer; i++) {
            // Example with vert false and first true: row 0 gets color1 and flag true, row 1 gets
            // color2 and flag false, row 2 gets color1 again. With vert true the times are t,
            // t+100, t+200.
            addSpinner(yBase + i, w, (vert ? i * 100 : 0) + t, vert ? color1 : first ? color1 : color2, first);
            if (!vert)
                first = !first;
        }
    }

    /**
     * Spaces count cells evenly around the 12 columns: count 3 gives step 4 and columns x, x+4,
     * x+8; count 1 gives step 12, a single cell.
     */
    private void checkeredEven(Random rnd, int layer, int yBase, int count, boolean multiColor) {
        checkered(rnd, layer, yBase, count, 12 / count, multiColor, false);
    }

    /**
     * Places count cells on one layer, step columns apart from a random start column, repeated
     * over g rows; single forces exactly one row.
     */
    private void checkered(Random rnd, int layer, int yBase, int count, int step, boolean multiColor,
                           boolean single) {
        int x = rnd.nextInt(12);

        int g = 1;                  // number of rows repeating the pattern
        if (!single) {
            // On layer 1, when a coin flip comes up false and count is at most 4, the pattern
            // repeats over 1..4 rows. On layer 2 it repeats over 2 rows with chance 1/4. Every
            // other layer keeps g at 1.
            if (1 == layer)
                g = !rnd.nextBoolean() && count <= 4 ? 1 + rnd.nextInt(4) : 1;
            else if (2 == layer)
                g = 1 + (rnd.nextBoolean() ? rnd.nextInt(2) : 0);
        }

        Color2[] c = this.c;
        if (multiColor) {
            for (int i = 0; i < count; i++)
                c[i] = palette2[rnd.nextInt(palette2.length)];
        } else {
            // Single-color mode copies one color into every slot, so the placement loop below
            // reads c the same way in both modes.
            Color2 color = palette2[rnd.nextInt(palette2.length)];
            for (int i = 0; i < count; i++)
                c[i] = color;
        }

        // Example with x 10, count 3 and step 4: the columns are 10, 14%12=2 and 18%12=6. Each
        // repeated row uses the same columns.
        for (int j = 0; j < g; j++)
            for (int i = 0, x_i = x; i < count; i++, x_i += step)
                addObstacle(layer, yBase + j, x_i % 12, c[i]);
    }

    /**
     * Places len adjacent cells in one row, wrapping past column 11: x0 11 with len 2 gives
     * columns 11 and 0.
     */
    private void pairs(Random random, int layer, int yBase, int x0, int len) {
        Color2 color = palette2[random.nextInt(palette2.length)];
        for (int i = 0; i < len; i++) {
            addObstacle(layer, yBase, (x0 + i) % 12, color);
        }
    }

    /**
     * Draws a diagonal: row yBase+i gets column x0+i mod 12, one cell per row for len rows.
     */
    private void bowTie(Random random, int layer, int yBase, int len) {
        int x0 = random.nextInt(12);
        Color2 color = palette2[random.nextInt(palette2.length)];
        for (int i = 0; i < len; i++)
            addObstacle(layer, yBase + i, (x0 + i) % 12, color);
    }

    /**
     * Level 0 always places a single cell. Otherwise l is drawn from 0..min(level,15); above level
     * 5 it is shifted up by one but kept at most level+1. Example: level 7 gives max 8, so l is
     * 0..7, shifted to 1..8. Returns 0, 1 or 2 as the chosen layout dictates.
     */
    @Override
    public int generateRow(Random r, long t0, int count, int level, boolean allowPatterns,
                           boolean allowShort, boolean allowWide, boolean allowChecks, boolean allowStripes,
                           boolean allowThick) {
        // Returning here skips the lockRows read and reset below, so any pending cap carries over
        // to the next call.
        if (0 == level) {
            checkeredEven(r, 1, count, 1, false);
            return 0;
        }

        // Both flags are drawn on every nonzero level, whether or not the chosen layout uses them,
        // and each is true one time in three when allowed.
        boolean thick = allowThick && r.nextInt(3) == 0;
        boolean rarePairs = allowShort && r.nextInt(3) == 0;

        int max = Math.min(level + 1, 16);
        int l = r.nextInt(max);
        if (level > 5)
            l = Math.min(l + 1, level + 1);

        boolean patternUsed = false;
        // A pattern is tried on half of the eligible calls and only for l of 0, 2, 3, 4, 6 or 8. A
        // branch that breaks because its flag is off leaves patternUsed false, so the obstacle
        // layouts below run with the same l.
        if (allowPatterns && (allowStripes || allowChecks) && r.nextBoolean())
            switch (l) {
                case 0:
                    if (r.nextBoolean()) {
                        if (!allowStripes)
                            break;
                        bar(r, 1, count, r.nextInt(12), t0, true);
                        patternUsed = true;
                    } else {
                        if (!allowChecks)
                            break;
                        stripesAnimated(r, 1, count, t0, true);
                        patternUsed = true;
                    }
                    break;

                case 2:
                    if (r.nextBoolean()) {
                        if (!allowStripes)
                            break;
                        // Two-row bar whose rows either start together or 150 apart, by coin flip.
                        bar(r, 2, count, r.nextInt(12), t0, r.nextBoolean());
                        patternUsed = true;
                    } else {
                        if (!allowChecks)
                            break;
                        stripesAnimated(r, 2, count, t0, false);
                        patternUsed = true;
                    }
                    break;

                case 3:
                    if (r.nextBoolean()) {
                        if (!allowChecks)
                            break;
                        stripesAnimated(r, 3, count, t0, false);
                        patternUsed = true;
                    } else {
                        if (!allowStripes)
                            break;
                        bar(r, 3, count, r.nextInt(12), t0, r.nextBoolean());
                        patternUsed = true;
                    }
                    break;

                case 6:
                    if (!allowChecks)
                        break;
                    // Gives 3..6 rows of vertical animated stripes.
                    stripesAnimated(r, 3 + r.nextInt(4), count, t0, true);
                    patternUsed = true;
                    break;

                case 4:
                    // The coin is always flipped before allowShort is checked, so the random
                    // sequence advances even when allowShort is set.
                    if (r.nextBoolean() && !allowShort) {
                        if (!allowStripes)
                            break;
                        int x = r.nextInt(12);
                        bar(r, 1, count, x, t0, true);
                        // The second bar sits one row up, three columns over and starts 500
                        // earlier: x 10 puts it at column 1.
                        bar(r, 1, count + 1, (x + 3) % 12, t0 - 500, true);
                        patternUsed = true;
                        break;
                    }
                    if (!allowChecks)
                        break;
                    // Gives 2 or 3 rows of static stripes with a random orientation.
                    stripesStatic(r, 2 + r.nextInt(2), count, t0, r.nextBoolean());
                    patternUsed = true;
                    break;

                case 8:
                    if (!allowChecks)
                        break;
                    boolean vert = r.nextBoolean();
                    // Two stacked pairs of static stripes, rows count..count+1 and
                    // count+2..count+3, with opposite orientation.
                    stripesStatic(r, 2, count, t0, vert);
                    stripesStatic(r, 2, count + 2, t0, !vert);
                    patternUsed = true;
                    break;
            }

        // The cap that the previous call's tall shape left applies to this call only.
        int cap = lockRows;
        // The reset happens even when a pattern was placed, so a pattern call also uses up any
        // pending cap.
        lockRows = -1;
        if (!patternUsed) {
            // Example: a cap of 9 turns l 14 into 9. Since caps are 9 or 10, the call after a
            // capped layout never reaches layouts 10 or 11 and up.
            l = cap > 0 ? Math.min(cap, l) : l;
            // An l with no case, such as 16 when level is at least 15, places nothing and returns
            // 0.
            switch (l) {
                case 0:
                    checkeredEven(r, 1, count, 1, false);
                    return 0;

                case 1:
                    // With allowWide set this is a single layer-2 cell. Otherwise it is a two-cell
                    // run or two cells six columns apart.
                    if (!allowWide) {
                        if (rarePairs) {
                            pairs(r, r.nextBoolean() ? 1 : 2, count, r.nextInt(12), 2);
                            return 0;
                        }
                        checkeredEven(r, 1, count, 2, false);
                        return 0;
                    }
                    checkeredEven(r, 2, count, 1, false);
                    return 0;

                case 2:
                    if (rarePairs) {
                        pairs(r, r.nextBoolean() ? 1 : 2, count, r.nextInt(12), 2);
                        return 0;
                    }
                    checkeredEven(r, 1, count, 2, false);
                    return 0;

                case 3:
                    if (thick) {
                        pairs(r, 3, count, r.nextInt(12), 3);
                        return 0;
                    }
                    if (rarePairs) {
                        pairs(r, 1, count, r.nextInt(12), 3);
                        return 0;
                    }
                    // Three cells four columns apart on a single row, each colored separately or
                    // all the same.
                    if (!allowShort && r.nextBoolean()) {
                        checkered(r, 1, count, 3, 4, r.nextBoolean(), true);
                        return 0;
                    }
                    bowTie(r, 1, count, 3);
                    return 0;

                case 4:
                    if (thick) {
                        // Two 2-cell runs on layer 3, six columns apart.
                        int x0 = r.nextInt(12);
                        pairs(r, 3, count, x0, 2);
                        pairs(r, 3, count, (x0 + 6) % 12, 2);
                        return 0;
                    }
                    int x0 = r.nextInt(12);
                    Color2 color = palette2[r.nextInt(palette2.length)];
                    // Two rows, each with two cells six columns apart, shifting one column to the
                    // right on the second row.
                    for (int i = 0; i < 2; i++) {
                        addObstacle(1, count + i, (x0 + i) % 12, color);
                        addObstacle(1, count + i, (x0 + 6 + i) % 12, color);
                    }
                    return 0;

                case 5:
                    // Without allowWide this falls through into case 8's layout.
                    if (allowWide) {
                        bowTie(r, 2, count, 2);
                        return 0;
                    }

                case 8:
                    // Three cells three columns apart, x, x+3 and x+6, possibly repeated over more
                    // rows.
                    checkered(r, 1, count, 3, 3, r.nextBoolean(), false);
                    return 0;

                case 6:
                    checkeredEven(r, 1, count, 3, r.nextBoolean());
                    return 0;

                case 7:
                    if (allowWide) {
                        // Reuses x0 and color declared under case 4, since the whole switch body
                        // is one scope.
                        x0 = r.nextInt(12);
                        color = palette2[r.nextInt(palette2.length)];
                        // Example with x0 0: layer 1 at column 11, then layer 2 at column 0 one
                        // row up, then layer 1 at column 5 two rows up.
                        addObstacle(1, count, (x0 + 12 - 1) % 12, color);
                        addObstacle(2, count + 1, x0, color);
                        addObstacle(1, count + 2, (x0 + 6 - 1) % 12, color);
                        return 0;
                    }

                case 14:
                    x0 = r.nextInt(12);
                    color = palette2[r.nextInt(palette2.length)];
                    Color2 secondColor = palette2[r.nextInt(palette2.length)];
                    // Three diagonal rows of two cells six columns apart, the two diagonals in
                    // separately drawn colors.
                    for (int i = 0; i < 3; i++) {
                        addObstacle(1, count + i, (x0 + i) % 12, color);
                        addObstacle(1, count + i, (x0 + 6 + i) % 12, secondColor);
                    }
                    lockRows = 10;
                    return 1;

                case 9:
                    // Without allowWide this falls through into case 10.
                    if (allowWide) {
                        x0 = r.nextInt(12);
                        color = palette2[r.nextInt(palette2.length)];
                        addObstacle(2, count, x0, color);
                        // Example with x0 10: layer-2 cells at column 10, then column 1 on the
                        // next row.
                        addObstacle(2, count + 1, (x0 + 3) % 12, color);
                        return 0;
                    }

                case 10:
                    if (thick) {
                        pairs(r, 3, count, r.nextInt(12), 4);
                        return 0;
                    }
                    if (rarePairs) {
                        pairs(r, 1, count, r.nextInt(12), 4);
                        return 0;
                    }
                    checkeredEven(r, 1, count, 4, r.nextBoolean());
                    return 0;

                case 12:
                    // Without allowWide this falls through into case 11.
                    if (allowWide) {
                        bowTie(r, 2, count, 3);
                        lockRows = 9;
                        return 1;
                    }

                case 11:
                    x0 = r.nextInt(12);
                    color = palette2[r.nextInt(palette2.length)];
                    // Two rows, each with three cells four columns apart, shifted one column on
                    // the second row.
                    for (int i = 0; i < 2; i++) {
                        addObstacle(1, count + i, (x0 + i) % 12, color);
                        addObstacle(1, count + i, (x0 + 4 + i) % 12, color);
                        addObstacle(1, count + i, (x0 + 8 + i) % 12, color);
                    }
                    lockRows = 10;
                    return 1;

                case 13:
                    // A six-row diagonal; the only layout that returns 2.
                    bowTie(r, 1, count, 6);
                    lockRows = 9;
                    return 2;

                case 15:
                    // Thick mode picks one of three layer-3 variants: two 3-cell runs six apart,
                    // one 6-cell run, or three 2-cell runs four apart. Otherwise it places six
                    // single cells two columns apart.
                    if (thick) {
                        if (r.nextBoolean()) {
                            int x = r.nextInt(12);
                            pairs(r, 3, count, x, 3);
                            pairs(r, 3, count, (x + 6) % 12, 3);
                        } else if (r.nextBoolean())
                            pairs(r, 3, count, r.nextInt(12), 6);
                        else {
                            x0 = r.nextInt(12);
                            pairs(r, 3, count, x0, 2);
                            pairs(r, 3, count, (x0 + 4) % 12, 2);
                            pairs(r, 3, count, (x0 + 8) % 12, 2);
                        }
                    } else
                        checkeredEven(r, thick && r.nextBoolean() ? 3 : 1, count, 6, false);

                    lockRows = 9;
                    return 1;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Hooks the subclass implements to record each placed cell: moving cells carry a start time,
     * obstacles a layer, and spinners a width, time and orientation flag.
     */
    @Override
    protected abstract void addMover(int row, int col, long t0, Color2 color);
    @Override
    protected abstract void addObstacle(int layer, int row, int col, Color2 color);
    @Override
    protected abstract void addSpinner(int row, int colFrom, long t, Color2 color, boolean vert);

    /**
     * Shared by every instance and filled once in the static initializer below.
     */
    public static final Color2[] palette2;

    static {
        // Collects 21 colors: seven built from float components and fourteen from packed ints.
        List<Color2> stripes = new ArrayList<Color2>();
        stripes.add(new Color2(0.4f, 0.8f, 0.3f, 0.2f));
        stripes.add(new Color2(0.8f, 0.8f, 0.2f, 0.2f));
        stripes.add(new Color2(0.3f, 0.9f, 0.8f, 0.2f));
        stripes.add(new Color2(0.8f, 0.3f, 0.7f, 0.2f));
        stripes.add(new Color2(1.00f, 0.60f, 0.10f, 0.2f));
        stripes.add(new Color2(0.60f, 1.00f, 0.60f, 0.2f));
        stripes.add(new Color2(0.20f, 0.30f, 0.90f, 0.2f));
            stripes.add(new Color2(0x00FFFB0A));
            stripes.add(new Color2(0x0089FF0A));
            stripes.add(new Color2(0x000EFF0A));
            stripes.add(new Color2(0x00FF810A));
            stripes.add(new Color2(0x002014FF));
            stripes.add(new Color2(0x0014FF96));
            stripes.add(new Color2(0x006BFF6E));
            stripes.add(new Color2(0x006BB2FF));
            stripes.add(new Color2(0x00FF6BFC));
            stripes.add(new Color2(0x00FFB86B));
            stripes.add(new Color2(0x00FFC105));
            stripes.add(new Color2(0x0005FF44));
            stripes.add(new Color2(0x000543FF));
            stripes.add(new Color2(0x00FF05C0));

        palette2 = new Color2[stripes.size()];
        for (int i = 0; i < stripes.size(); i++) {
            palette2[i] = stripes.get(i);
            // Overwrites each entry's alpha with 0.3, so the alpha given to each constructor above
            // does not survive.
            palette2[i].setAlpha(0.3f);
        }
    }
}
