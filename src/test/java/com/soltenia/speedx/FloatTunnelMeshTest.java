package com.soltenia.speedx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

/**
 * The tube's shape change through the native morph. Robolectric runs it, so the native library
 * is loaded by the same class loader as in the game's other tests.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatTunnelMeshTest {
    private static final int RING = 13 * 3;

    private static float distance(float[] v, int a, int b) {
        float dx = v[a] - v[b], dy = v[a + 1] - v[b + 1], dz = v[a + 2] - v[b + 2];
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Test
    public void leavingTheStripStartsFromItAndEndsOnTheRing() {
        FloatTunnelMesh mesh = new FloatTunnelMesh(new Random(7), false);
        mesh.rebuild(1, 0);
        float[] strip = mesh.getVertexData().clone();

        mesh.morph(0f);
        assertArrayEquals(strip, mesh.getVertexData(), 1e-4f);

        mesh.morph(1f);
        float[] ring = mesh.getVertexData().clone();
        // A closed regular 12-gon: the last point meets the first, and all sides are equal.
        for (int s = 0; s <= 40; s++) {
            assertEquals(0f, distance(ring, s * RING, s * RING + 36), 1e-4f);
            for (int i = 1; i < 12; i++) {
                assertEquals(distance(ring, s * RING, s * RING + 3),
                        distance(ring, s * RING + i * 3, s * RING + i * 3 + 3), 1e-3f);
            }
        }

        mesh.morph(0.5f);
        float[] half = mesh.getVertexData();
        for (int i = 0; i < strip.length; i++) {
            assertEquals((strip[i] + ring[i]) / 2, half[i], 1e-4f);
        }
    }

    @Test
    public void enteringTheStripUnrollsTheRingIntoALine() {
        FloatTunnelMesh mesh = new FloatTunnelMesh(new Random(7), false);
        mesh.rebuild(0, 1);
        mesh.morph(1f);
        float[] strip = mesh.getVertexData();
        // The 13 points lie on a line, a chord apart, so the ends are 12 chords apart.
        for (int s = 0; s <= 40; s++) {
            assertEquals(12 * 0.5176f, distance(strip, s * RING, s * RING + 36), 1e-3f);
            assertEquals(0.5176f, distance(strip, s * RING + 18, s * RING + 21), 1e-3f);
        }
    }
}
