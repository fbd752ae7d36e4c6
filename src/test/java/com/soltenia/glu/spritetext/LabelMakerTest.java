/*
 * Runs LabelMaker and SpriteText under Robolectric against a GL10 that is only a dynamic proxy
 * recording geometry. The proxy keeps the last vertex buffer it was handed and, on each draw,
 * stores that quad's corners. Label sizes are compared with the Paint's own measures, and drawn
 * quads with positions worked out from anchor, scale and label size. Setup opens adding; each test
 * adds its labels and then calls endAdding itself before measuring or drawing.
 */
package com.soltenia.glu.spritetext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Paint;

import com.soltenia.glu.spritetext.LabelMaker.Anchor;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabelMakerTest {

    /** Corners {left, bottom, right, top} of each quad drawn. */
    private final List<float[]> quads = new ArrayList<float[]>();
    private FloatBuffer vertices;
    /**
     * Every call returns null and does nothing else, so the code under test only ever sees the
     * vertex pointer and the draw calls.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> {
                if (method.getName().equals("glVertexPointer")) {
                    // glVertexPointer takes size, type, stride and pointer; args[3] is the buffer
                    // itself.
                    vertices = (FloatBuffer) args[3];
                } else if (method.getName().equals("glDrawArrays")) {
                    // The buffer is read when glDrawArrays is called. Floats 0,1 and 6,7 are the
                    // x,y of the first and fourth vertex.
                    quads.add(new float[] { vertices.get(0), vertices.get(1), vertices.get(6), vertices.get(7) });
                }
                return null;
            });

    private final LabelMaker labels = new LabelMaker();
    private final Paint paint = new Paint();

    @Before
    public void addLabels() {
        labels.init(gl);
        labels.beginAdding();
    }

    @Test
    public void labelsTakeTheTextAdvanceAndTheFontHeight() {
        paint.setTextSize(22f);
        int title = labels.add(gl, "NEW GAME", paint);
        int timer = labels.add(gl, "timer0", "0:03", paint);
        // Adding again under the key "timer0" returns the first label's id, even with different
        // text.
        assertEquals(timer, labels.add(gl, "timer0", "other text", paint));
        paint.setTextSize(14f);
        int small = labels.add(gl, "locked", paint);
        labels.endAdding(gl);

        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Width is the text advance rounded up. Height is descent minus ascent, where ascent is
        // negative.
        assertEquals(Math.ceil(paint.measureText("locked")), labels.getWidth(small), 0f);
        assertEquals(metrics.descent - metrics.ascent, labels.getHeight(small), 0f);
        // Only three distinct labels exist, ids 0 to 2, so the repeated key created no new label.
        assertEquals(2, small);
        assertNotEquals(labels.getWidth(title), labels.getWidth(timer), 0f);
    }

    @Test
    public void anchorsPlaceTheLabelEdgeOrCentreAtXAndCentreItOnY() {
        int id = labels.add(gl, "SURVIVAL", paint);
        labels.endAdding(gl);
        // At scale 2 the quad is twice the label's size in each direction.
        float w = labels.getWidth(id) * 2f, h = labels.getHeight(id) * 2f;

        labels.draw(gl, 100f, 50f, 2f, Anchor.CENTER, id);
        labels.draw(gl, 100f, 50f, 2f, Anchor.CENTER_LEFT, id);
        labels.draw(gl, 100f, 50f, 2f, Anchor.CENTER_RIGHT, id);
        // The flash copy grows about the centre of the label drawn at the anchor scale.
        labels.drawScaled(gl, 100f, 50f, 2f, 6f, Anchor.CENTER_LEFT, id);

        // CENTER centres the label on x, CENTER_LEFT puts its left edge at x, and CENTER_RIGHT
        // puts its right edge at x. All three centre it on y.
        assertArrayEquals(new float[] { 100f - w / 2, 50f - h / 2, 100f + w / 2, 50f + h / 2 }, quads.get(0), 1e-3f);
        assertArrayEquals(new float[] { 100f, 50f - h / 2, 100f + w, 50f + h / 2 }, quads.get(1), 1e-3f);
        assertArrayEquals(new float[] { 100f - w, 50f - h / 2, 100f, 50f + h / 2 }, quads.get(2), 1e-3f);
        // At anchor scale 2, the left-anchored label's centre is 100 + w/2. Scale 6 is three times
        // w, so the copy reaches 1.5w on each side of that centre.
        assertArrayEquals(new float[] { 100f + w / 2 - 1.5f * w, 50f - 1.5f * h, 100f + w / 2 + 1.5f * w, 50f + 1.5f * h },
                quads.get(3), 1e-3f);
    }

    @Test
    public void numbersAreDrawnInDigitCellsFromTheAnchor() {
        // SpriteText adds its glyph labels while adding is still open, so endAdding has to follow
        // its construction.
        SpriteText digits = new SpriteText(gl, labels, paint);
        labels.endAdding(gl);
        float cell = digits.getDigitWidth();
        // 407 has three digits, each one cell wide.
        assertEquals(3 * cell, digits.getWidth(407), 0f);

        digits.draw(gl, 300f, 20f, 1f, Anchor.CENTER_RIGHT, 407);
        // Each digit is drawn as its own quad.
        assertEquals(3, quads.size());
        // The last digit's cell ends at x; each digit is centred in its cell.
        assertEquals(300f - cell / 2, (quads.get(2)[0] + quads.get(2)[2]) / 2, 1e-3f);
        // The first digit's cell centre lies two and a half cells left of x.
        assertEquals(300f - 2.5f * cell, (quads.get(0)[0] + quads.get(0)[2]) / 2, 1e-3f);
    }
}
