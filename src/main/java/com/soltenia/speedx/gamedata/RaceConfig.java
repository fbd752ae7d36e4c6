/*
 * Base for race settings, holding a fixed speed and track length. Subclasses build a Planner for
 * each run from a Random, and fill a PatternGenerator grid given a row offset, the dimensions, the
 * new tail row and the last clear pattern row.
 */
package com.soltenia.speedx.gamedata;

import com.soltenia.speedx.Dimensions;
import com.soltenia.speedx.PatternGenerator;

import java.util.Random;

public abstract class RaceConfig {

    public final int speed;
    public final int trackLength;

    public RaceConfig(int speedPix, int trackLen) {
        this.speed = speedPix;
        this.trackLength = trackLen;
    }

    public abstract Planner createRun(Random rnd);

    public abstract void populate(PatternGenerator grid, long rowOffset, Dimensions gridDims, int newTail, int lastClearPattRow);

}
