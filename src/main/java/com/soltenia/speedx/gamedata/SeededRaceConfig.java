/*
 * Wraps a Difficulty and copies its speed and track length. Run creation and grid population are
 * both passed on to the wrapped Difficulty. Before it passes createRun on, it reseeds the given
 * Random, or a new one, with the stored seed, so each call starts that Random from the same state.
 * The enabled flag and the start time are only stored and returned.
 */
package com.soltenia.speedx.gamedata;

import com.soltenia.speedx.Dimensions;
import com.soltenia.speedx.PatternGenerator;

import java.util.Random;

public final class SeededRaceConfig extends RaceConfig {

    private Difficulty config;
    private boolean enabled;
    private long startTime;
    private long seed;

    // wrappers
    public SeededRaceConfig(Difficulty config, boolean seeded, long startTime, long seed) {
        super(config.speed, config.trackLength);

        this.config = config;
        this.enabled = seeded;
        this.startTime = startTime;
        this.seed = seed;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final long getStartTime() {
        return startTime;
    }

    // override with wrapped configurator's method
    @Override
    public final Planner createRun(Random rnd) {
        if (rnd == null) rnd = new Random();

        // Reseeding happens whether or not enabled is set, because createRun never reads the flag.
        rnd.setSeed(seed);

        return config.createRun(rnd);
    }

    // override with wrapped configurator's method
    @Override
    public final void populate(PatternGenerator grid, long rowOffset, Dimensions gridDims, int newTail, int lastClearPattRow) {
        config.populate(grid, rowOffset, gridDims, newTail, lastClearPattRow);
    }

}
