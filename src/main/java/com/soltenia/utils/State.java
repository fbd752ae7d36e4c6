/*
 * States the background player moves through while fading, pausing and switching tracks.
 */
package com.soltenia.utils;

enum State {
    STOPPED, PAUSING, CHANGIN, PLAYING, PAUSED;
}
