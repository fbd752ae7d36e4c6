/*
 * Plain holder of four integer edges: left, right, top and bottom.
 */
package com.soltenia.speedx;

public class Bounds {

    int left;
    int right;
    int top;
    int bottom;

}
