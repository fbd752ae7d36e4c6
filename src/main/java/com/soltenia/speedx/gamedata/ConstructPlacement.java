package com.soltenia.speedx.gamedata;

import com.soltenia.speedx.PatternGrid;

/**
 * Pairs the row from a "constructs" line with the construct's PatternGrid.
 */
final class ConstructPlacement {

    public int row;
    public PatternGrid construct;
}
