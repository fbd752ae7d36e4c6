/*
 * A preset difficulty with speed 100 and every feature on, reported as EASY.
 */
package com.soltenia.speedx.gamedata;

final class Easy extends Difficulty {

    Easy() {
        super(100);
    }

    @Override
    public final String toString() {
        return "EASY";
    }
}
