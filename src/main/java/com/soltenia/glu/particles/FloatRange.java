/*
 * Draws uniformly distributed floats between min and max by scaling a Random's nextFloat, which
 * lies in [0, 1).
 */
package com.soltenia.glu.particles;

import java.util.Random;

public final class FloatRange {
    float min;
    float max;

    public FloatRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public final float next(Random rand) {
        return min + (max - min) * rand.nextFloat();
    }
}
