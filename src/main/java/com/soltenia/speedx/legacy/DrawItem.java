/*
 * A plain drawable record holding color, layer, depth and an active flag; compareTo casts its
 * argument to DrawItem and sorts by ascending depth.
 */
package com.soltenia.speedx.legacy;

import com.soltenia.glu.Color2;

public class DrawItem implements Comparable {
    public Color2 color;

    public int layer;

    /* z-order used for sorting */
    public int depth;

    public boolean active;

    @Override
    public int compareTo(Object o) {
        DrawItem that = (DrawItem) o;
        return this.depth - that.depth;
    }
}
