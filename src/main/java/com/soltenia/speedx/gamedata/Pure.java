/*
 * A preset difficulty with speed 100 * 100 / 125 = 80, reported as PURE. It keeps only zone 1 and
 * turns off bouncers, rollers, spikes, quakes, time dilatation and space fold.
 */
package com.soltenia.speedx.gamedata;

final class Pure extends Difficulty {

    Pure() {
        super(100 * 100 / 125, false, false, false, true, false, false, false, false,
                false, false, false);
    }

    @Override
    public final String toString() {
        return "PURE";
    }
}
