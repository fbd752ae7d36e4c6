package com.soltenia.speedx.gamedata;

/**
 * A plain mutable holder of two ints, with no checks.
 */
final class IntPair {

    public int first;
    public int second;
}
