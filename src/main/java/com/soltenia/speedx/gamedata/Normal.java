/*
 * A preset difficulty with speed 67 and every feature on, reported as NORMAL.
 */
package com.soltenia.speedx.gamedata;

final class Normal extends Difficulty {

    Normal() {
        super(67);
    }

    @Override
    public final String toString() {
        return "NORMAL";
    }
}
