/*
 * Declares the two callbacks a Pouch observer implements: one gets the old and new Pouch values,
 * and one is a refresh signal with no arguments.
 */
package com.soltenia.speedx.gamedata;

public interface PouchListener {

    void onPouchChanged(Pouch oldValue, Pouch newValue);

    void onRefresh();

}
