/*
 * Plans a walk over lane values from the one Random it is given. roll moves from 0 to 0 or 1 and
 * from 1 to 0 or 2, and any other value goes to 1. plan keeps rolling until the value differs from
 * the last one, adding 120 to the delay for each extra roll, and a first step waits at least 200.
 */
package com.soltenia.speedx.gamedata;

import com.soltenia.speedx.Dimensions;

import java.util.Random;

final class RandomPlanner implements Planner {

    private Random random;

    /**
     * Set after 1 moved to 2, so the next move away from 1 goes to 0 with chance 3 in 4 instead of
     * 1 in 2.
     */
    private boolean alternating = false;
    private int lastValue = 0;

    RandomPlanner(Random r) {
        random = r;
    }

    public RandomPlanner() {
        this(new Random());
    }

    @Override
    public final int current() {
        return lastValue;
    }

    @Override
    public final void planFirst(PlanStep step) {
        plan(null, true, step);
    }

    @Override
    public final void planNext(Dimensions dim, PlanStep step) {
        plan(dim, false, step);
    }

    private void plan(Dimensions dim, boolean first, PlanStep step) {
        // planNext takes the previous lane from dim's height, and planFirst starts from lastValue.
        // From 0, a roll of 0 and then 1 gives delay 240; a first step that reaches 1 at once gets
        // max(200, 120) = 200.
        int last = first ? lastValue : dim.getHeight();
        int val = roll(last);
        int skip = 120;
        while (val == last) {
            val = roll(last);
            skip += 120;
        }
        skip = first ? Math.max(200, skip) : skip;
        step.lane = val;
        step.delay = skip;
    }

    private int roll(int last) {
        int val;
        if (1 == last) {
            if (alternating && !random.nextBoolean()) {
                alternating = false;
                val = 0;
            } else {
                val = random.nextBoolean() ? 2 : 0;
                alternating = 2 == val;
            }
        } else {
            val = 0 == last ? random.nextBoolean() ? 1 : 0 : 1;
        }
        return val;
    }
}
