/*
 * A preset difficulty with speed 100 * 100 / 200 = 50 and every feature on, reported as HARD.
 */
package com.soltenia.speedx.gamedata;

final class Hard extends Difficulty {

    Hard() {
        super(100 * 100 / 200);
    }

    @Override
    public final String toString() {
        return "HARD";
    }
}
