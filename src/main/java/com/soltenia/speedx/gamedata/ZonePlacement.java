package com.soltenia.speedx.gamedata;

/**
 * The row from a "zones" line and the zone id placed there, with no checks.
 */
final class ZonePlacement {

    public int row;
    public int zoneId;
}
