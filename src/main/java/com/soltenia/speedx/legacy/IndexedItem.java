/*
 * Extends DrawItem's color, layer, depth and active state with one count field.
 */
package com.soltenia.speedx.legacy;

public class IndexedItem extends DrawItem {
    public int count;
}
