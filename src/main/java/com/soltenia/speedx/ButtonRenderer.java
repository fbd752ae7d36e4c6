package com.soltenia.speedx;

import com.soltenia.glu.BufferUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * A corner button of the main menu: one texture, or its highlight texture while touched.
 */
final class ButtonRenderer {
    private final int[] crop;
    private int texture;
    private int highlightTexture;

    ButtonRenderer(int[] crop) {
        this.crop = crop;
    }

    void setTextures(int normal, int highlight) {
        texture = normal;
        highlightTexture = highlight;
    }

    /**
     * Draws a square of 60 units at window pixel (x, y), its bottom-left corner, in the current
     * colour.
     */
    void draw(GL10 gl, float x, float y, float scale, boolean highlighted) {
        int size = (int) (60.0f * scale);
        BufferUtil.drawTexture(gl, highlighted ? highlightTexture : texture, (int) x, (int) y, size, size, crop);
    }
}
