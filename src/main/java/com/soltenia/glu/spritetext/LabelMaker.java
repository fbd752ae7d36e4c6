package com.soltenia.glu.spritetext;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;

import com.soltenia.glu.BufferUtil;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Renders text labels into one texture atlas and draws them as textured quads in the current
 * colour. Labels are added between beginAdding and endAdding, which lays them out in rows (so a
 * non-increasing text size wastes least room) and uploads the atlas. Ids are in adding order.
 */
public final class LabelMaker {

    /**
     * Which point of the label the drawing position gives; y is always the vertical centre.
     */
    public enum Anchor {
        CENTER, CENTER_LEFT, CENTER_RIGHT
    }

    private static final int ATLAS_WIDTH = 512;
    // Empty pixels between labels, so that filtering does not pick up a neighbour.
    private static final int GAP = 2;

    private final ArrayList<Label> labels = new ArrayList<Label>();
    private final HashMap<String, Integer> keys = new HashMap<String, Integer>();
    private int texture;
    private int atlasHeight = 1;
    private int rowX, rowY, rowHeight;

    private final FloatBuffer vertices = BufferUtil.newFloatBuffer(8);
    private final FloatBuffer texCoords = BufferUtil.newFloatBuffer(8);
    private final float[] quad = new float[8];

    private static final class Label {
        String text;
        Paint paint;
        Drawable background;
        int x, y, width, height;
        float textX, baseline;
    }

    public LabelMaker() {
    }

    /**
     * Takes a new texture name for the atlas; called for every new GL context.
     */
    public final void init(GL10 gl) {
        texture = BufferUtil.genTexture(gl);
    }

    /**
     * Forgets every label; the ids start again from 0.
     */
    public final void beginAdding() {
        labels.clear();
        keys.clear();
        rowX = rowY = rowHeight = 0;
    }

    /**
     * Label as wide as the text advance and as tall as the font's ascent plus descent.
     */
    public final int add(GL10 gl, String text, Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return add(text, paint, null, (int) Math.ceil(paint.measureText(text)), metrics.descent - metrics.ascent, 0f,
                -metrics.ascent);
    }

    /**
     * A label that is added once under its key; adding the key again returns the first id.
     */
    public final int add(GL10 gl, String key, String text, Paint paint) {
        Integer id = keys.get(key);
        if (id == null) {
            id = add(gl, text, paint);
            keys.put(key, id);
        }
        return id;
    }

    /**
     * Label cut to the bounds of the drawn glyphs.
     */
    public final int addCompact(GL10 gl, String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return add(text, paint, null, bounds.width(), bounds.height(), -bounds.left, -bounds.top);
    }

    public final int addLabel(GL10 gl, Resources resources, int stringId, Paint paint) {
        return add(gl, resources.getString(stringId), paint);
    }

    /**
     * The background is stretched over the whole label, under the text.
     */
    public final int addLabelWithBackground(GL10 gl, Drawable background, String text, Paint paint) {
        int id = add(gl, text, paint);
        labels.get(id).background = background;
        return id;
    }

    private int add(String text, Paint paint, Drawable background, int width, int height, float textX,
            float baseline) {
        if (rowX + width > ATLAS_WIDTH) {
            rowX = 0;
            rowY += rowHeight + GAP;
            rowHeight = 0;
        }
        Label label = new Label();
        label.text = text;
        // The callers change their Paint between labels.
        label.paint = new Paint(paint);
        label.background = background;
        label.x = rowX;
        label.y = rowY;
        label.width = width;
        label.height = height;
        label.textX = textX;
        label.baseline = baseline;
        rowX += width + GAP;
        rowHeight = Math.max(rowHeight, height);
        labels.add(label);
        return labels.size() - 1;
    }

    /**
     * Draws every label into the atlas and uploads it to the texture from init.
     */
    public final void endAdding(GL10 gl) {
        atlasHeight = Integer.highestOneBit(Math.max(1, rowY + rowHeight) * 2 - 1);
        Bitmap bitmap = Bitmap.createBitmap(ATLAS_WIDTH, atlasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Label label : labels) {
            if (label.background != null) {
                label.background.setBounds(label.x, label.y, label.x + label.width, label.y + label.height);
                label.background.draw(canvas);
                label.background = null;
            }
            canvas.drawText(label.text, label.x + label.textX, label.y + label.baseline, label.paint);
            label.paint = null;
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    public final float getWidth(int id) {
        return labels.get(id).width;
    }

    public final float getHeight(int id) {
        return labels.get(id).height;
    }

    /**
     * Sets a pixel projection, y up from the bottom, over the current matrices, which endDrawing
     * restores. The modelview stays free for the caller's own transforms.
     */
    public final void beginDrawing(GL10 gl, int viewWidth, int viewHeight) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glOrthof(0f, viewWidth, 0f, viewHeight, -1f, 1f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        if (gl instanceof GL11) {
            ((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        }
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    public final void endDrawing(GL10 gl) {
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();
    }

    public final void draw(GL10 gl, float x, float y, float scale, Anchor anchor, int id) {
        drawScaled(gl, x, y, scale, scale, anchor, id);
    }

    /**
     * The anchor is placed as for a label drawn at anchorScale; the label is then drawn at
     * drawScale about the same centre.
     */
    public final void drawScaled(GL10 gl, float x, float y, float anchorScale, float drawScale, Anchor anchor,
            int id) {
        Label label = labels.get(id);
        float centerX = centerX(x, label.width * anchorScale, anchor);
        float halfWidth = label.width * drawScale / 2f, halfHeight = label.height * drawScale / 2f;
        putQuad(vertices, centerX - halfWidth, y - halfHeight, centerX + halfWidth, y + halfHeight);
        // Bitmap row 0 is texture row 0, so the label's top row has the smaller t.
        putQuad(texCoords, (float) label.x / ATLAS_WIDTH, (float) (label.y + label.height) / atlasHeight,
                (float) (label.x + label.width) / ATLAS_WIDTH, (float) label.y / atlasHeight);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * The centre of something width wide, drawn at x with the anchor.
     */
    static float centerX(float x, float width, Anchor anchor) {
        switch (anchor) {
            case CENTER_LEFT:
                return x + width / 2f;
            case CENTER_RIGHT:
                return x - width / 2f;
            default:
                return x;
        }
    }

    /**
     * A strip of four corners: bottom-left, bottom-right, top-left, top-right.
     */
    private void putQuad(FloatBuffer buffer, float left, float bottom, float right, float top) {
        quad[0] = left; quad[1] = bottom;
        quad[2] = right; quad[3] = bottom;
        quad[4] = left; quad[5] = top;
        quad[6] = right; quad[7] = top;
        ((Buffer) buffer).position(0);
        buffer.put(quad);
        ((Buffer) buffer).position(0);
    }
}
