package com.soltenia.speedx.gamedata;

import com.soltenia.speedx.PatternGrid;

/**
 * Pairs an index with the PatternGrid held in car.
 */
final class GridEntry {

    public int index;
    public PatternGrid car;
}
