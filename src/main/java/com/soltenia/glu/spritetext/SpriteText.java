package com.soltenia.glu.spritetext;

import android.graphics.Paint;

import com.soltenia.glu.spritetext.LabelMaker.Anchor;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws whole numbers from ten digit labels, each digit in a cell as wide as the widest digit.
 * Built between the maker's beginAdding and endAdding.
 */
public final class SpriteText {

    private final LabelMaker labels;
    private final int[] digits = new int[10];
    private float digitWidth;

    public SpriteText(GL10 gl, LabelMaker labels, Paint paint) {
        this.labels = labels;
        for (int i = 0; i < 10; i++) {
            digits[i] = labels.add(gl, Integer.toString(i), paint);
            digitWidth = Math.max(digitWidth, labels.getWidth(digits[i]));
        }
    }

    public final float getDigitWidth() {
        return digitWidth;
    }

    /**
     * Unscaled width of the value's digits.
     */
    public final float getWidth(int value) {
        return Integer.toString(value).length() * digitWidth;
    }

    public final void draw(GL10 gl, float x, float y, float scale, Anchor anchor, int value) {
        String text = Integer.toString(value);
        float cell = digitWidth * scale;
        float left = LabelMaker.centerX(x, text.length() * cell, anchor) - text.length() * cell / 2f;
        for (int i = 0; i < text.length(); i++) {
            labels.draw(gl, left + (i + 0.5f) * cell, y, scale, Anchor.CENTER, digits[text.charAt(i) - '0']);
        }
    }
}
