package com.soltenia.speedx.gamedata;

/**
 * Checked error for a malformed race description. Most messages carry the source line.
 */
public class StagesModeRaceConfig$ParseException extends Exception {
    private static final long serialVersionUID = -2325354853838512770L;

    public StagesModeRaceConfig$ParseException(String msg) {
        super(msg);
    }

    public StagesModeRaceConfig$ParseException(String msg, Throwable parent) {
        super(msg, parent);
    }
}
