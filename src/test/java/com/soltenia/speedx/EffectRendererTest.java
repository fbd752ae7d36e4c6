/*
 * Checks EffectRenderer's wall batch and explosion pieces by what reaches GL: a proxy GL10 keeps
 * only the color buffer bound by glColorPointer and the index count of each glDrawElements call. A
 * fresh renderer is built and initialised before every test. Each draw goes through drawWalls,
 * which empties the recorded counts first, so the list holds one frame's calls. The leading ints
 * of the color buffer carry the ids given to addWall, which is how the tests tell which walls
 * remain.
 */
package com.soltenia.speedx;

import static org.junit.Assert.assertEquals;

import com.soltenia.glu.Color2;
import com.soltenia.glu.GLVector;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;

/**
 * The obstacle batches and their explosions, seen through the GL calls that draw them.
 */
public class EffectRendererTest {
    /** One wall base: A and B, then C and D, three floats each. */
    private static final float[] BASE = { 0, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 1 };

    private final List<Integer> drawnIndices = new ArrayList<Integer>();
    private IntBuffer colors;
    private GL10 gl;
    private EffectRenderer effects;

    @Before
    public void setUp() {
        // Every call returns null; only glColorPointer's buffer argument and glDrawElements' count
        // argument are kept.
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("glColorPointer")) {
                            colors = (IntBuffer) args[3];
                        } else if (method.getName().equals("glDrawElements")) {
                            drawnIndices.add((Integer) args[1]);
                        }
                        return null;
                    }
                });
        effects = new EffectRenderer();
        effects.init();
    }

    private void drawWalls(long time) {
        drawnIndices.clear();
        effects.drawWalls(gl, time);
    }

    @Test
    public void wallsAreDrawnInOrderAndDroppedFromTheFront() {
        for (int id = 1; id <= 3; id++) {
            effects.addWall(BASE, 0, 6, id, 1f);
        }
        drawWalls(0);
        // 6 quads of 2 triangles per wall.
        assertEquals(3 * 36, (int) drawnIndices.get(0));
        assertEquals(1, colors.get(0));

        // Releasing id 1 drops the front wall: the count falls from 108 to 72, the buffer now
        // starts with id 2, and wall 3's id sits at int 24, one wall's 24 color ints further on.
        effects.releaseWall(1);
        drawWalls(0);
        assertEquals(2 * 36, (int) drawnIndices.get(0));
        assertEquals(2, colors.get(0));
        assertEquals(3, colors.get(24));
    }

    @Test
    public void anUpdateDefersTheUploadUntilItEnds() {
        effects.beginUpdate();
        effects.addWall(BASE, 0, 6, 5, 1f);
        // Still inside the update, the added wall's id has not reached the color buffer.
        drawWalls(0);
        assertEquals(0, colors.get(0));

        effects.endUpdate();
        drawWalls(0);
        assertEquals(5, colors.get(0));
    }

    @Test
    public void anExplodedWallLeavesTheBatchAndItsPiecesLast750ms() {
        effects.addWall(BASE, 0, 6, 1, 1f);
        effects.addWall(BASE, 0, 6, 2, 1f);
        effects.explodeBlock(1000, new GLVector(), new Color2(1f, 0f, 0f), 0);

        // At 1750, 750 ms after the explosion at 1000, the pieces still draw; at 1751 only the
        // batch draw for wall 2 is left.
        drawWalls(1750);
        // The remaining wall, then one draw per piece of the exploded one.
        assertEquals(7, drawnIndices.size());
        assertEquals(36, (int) drawnIndices.get(0));
        assertEquals(2, colors.get(0));

        drawWalls(1751);
        assertEquals(1, drawnIndices.size());
    }
}
