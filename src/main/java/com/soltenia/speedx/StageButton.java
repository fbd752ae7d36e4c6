package com.soltenia.speedx;

import android.graphics.Paint;

import com.soltenia.glu.spritetext.LabelMaker.Anchor;

import javax.microedition.khronos.opengles.GL10;

/**
 * A stage of the stage page: its label with a completion bar, or with a padlock while locked
 * (disabled).
 */
final class StageButton extends MenuButton {
    /** The stage number, 1 to 4. */
    int stage;
    float completionRatio;

    /** Adds its label, so it must be made while the menu's label maker is adding. */
    StageButton(MainMenu menu, GL10 gl, int stage, Paint paint) {
        super(menu, menu.labelMaker.add(gl,
                menu.activity.getString(R.string.stage_label) + " " + stage, paint));
        this.stage = stage;
    }

    /** A tap hands the listener the negated stage number, as the keys do; a locked stage takes none. */
    @Override
    public void handleInput(final long time, final boolean pressed1, final ItemClickListener trigger) {
        super.handleInput(time, pressed1, new StageTapListener(this, trigger));
    }

    @Override
    public void drawLabel(final GL10 gl, final long time, final float elementCenterX,
            final float elementCenterY, final int width, final int height,
            final float normalFontScale, final float uiFade) {
        super.drawLabel(gl, time, elementCenterX, elementCenterY, width, height, normalFontScale, uiFade);
        final float labelWidth = menu.labelMaker.getWidth(labelId) * normalFontScale;
        final float left = elementCenterX - labelWidth / 2f;
        if (disabled) {
            gl.glColor4f(1f, 1f, 1f, uiFade);
            menu.labelMaker.draw(gl, left + labelWidth, elementCenterY, normalFontScale, Anchor.CENTER_LEFT,
                    menu.lockedLabel);
        } else {
            // The bar runs under the label: a dim track, and the completed part over it.
            final float y = elementCenterY - menu.labelMaker.getHeight(labelId) * normalFontScale / 2f;
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glVertexPointer(3, GL10.GL_FIXED, 0, menu.quadBuffer);
            drawBar(gl, left, y, labelWidth, 3f * normalFontScale, 0.3f * uiFade);
            drawBar(gl, left, y, labelWidth * completionRatio, 3f * normalFontScale, 0.9f * uiFade);
            gl.glEnable(GL10.GL_TEXTURE_2D);
        }
    }

    private static void drawBar(GL10 gl, float x, float y, float w, float h, float alpha) {
        gl.glColor4f(MainMenu.colorOrange.getRed(), MainMenu.colorOrange.getGreen(), MainMenu.colorOrange.getBlue(), alpha);
        gl.glPushMatrix();
        gl.glTranslatef(x, y, 0f);
        gl.glScalef(w, h, 1f);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        gl.glPopMatrix();
    }
}
