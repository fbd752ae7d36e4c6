/*
 * Holds an integer range and draws values from it. nextValue returns min when both ends match;
 * otherwise it returns a value from min up to but not including max, so (2, 5) yields 2, 3 or 4. A
 * max below min is rejected at construction.
 */
package com.soltenia.speedx.gamedata;

import java.util.Random;

final class IntRange {

    public int min;
    public int max;

    public IntRange(int min, int max) {
        this.min = min;
        this.max = max;

        if (max - min < 0) {
            throw new IllegalArgumentException("Invalid range " + min + " - " + max);
        }
    }

    public final int nextValue(Random r) {
        return min == max ? max : min + r.nextInt(max - min);
    }
}
