/*
 * A preset difficulty with speed 80 * 100 / 60, which integer division makes 133, reported as
 * CASUAL.
 */
package com.soltenia.speedx.gamedata;

final class Casual extends Difficulty {

    Casual() {
        super(80 * 100 / 60);
    }

    @Override
    public final String toString() {
        return "CASUAL";
    }
}
