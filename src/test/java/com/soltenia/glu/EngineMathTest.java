/*
 * Checks the engine's vector, colour, buffer and particle code through their public results.
 * Vector and colour helpers that take an output argument are run with that output being one of
 * their inputs. GLVector is written to float buffers and to 16.16 fixed-point int buffers, and
 * BufferUtil packs lists into fixed buffers. The particle test makes no assertion; it passes as
 * long as updating a full pool does not throw.
 */
package com.soltenia.glu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.soltenia.glu.particles.FloatRange;
import com.soltenia.glu.particles.ParticleSystem;
import com.soltenia.glu.particles.SprayEmitter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

import org.junit.Test;

public class EngineMathTest {

    /**
     * Each component is compared within 1e-5, so rounding from normalising or interpolating does
     * not fail the check.
     */
    private static void assertVector(float x, float y, float z, GLVector v) {
        assertEquals(x, v.x, 1e-5f);
        assertEquals(y, v.y, 1e-5f);
        assertEquals(z, v.z, 1e-5f);
    }

    @Test
    public void vectorOperationsMayWriteIntoTheirOwnArguments() {
        // x cross y is +z (right-handed), written into the first argument and unit length.
        GLVector a = new GLVector(2f, 0f, 0f);
        // The cross product of (2,0,0) and (0,3,0) is (0,0,6), which normalises to (0,0,1). The
        // call returns the output object it wrote into.
        assertSame(a, GLVector.normalizedCross(a, new GLVector(0f, 3f, 0f), a));
        assertVector(0f, 0f, 1f, a);

        GLVector from = new GLVector(0f, 0f, 0f);
        GLVector to = new GLVector(4f, 8f, -2f);
        // A quarter of the way from the origin to (4,8,-2) is (1,2,-0.5), and it is written over
        // the start vector.
        GLVector.lerp(from, to, 0.25f, from);
        assertVector(1f, 2f, -0.5f, from);
        // Halfway from (1,2,-0.5) to (4,8,-2) is (2.5,5,-1.25). This only comes out if the end
        // vector is read before it is overwritten as the output.
        GLVector.lerp(from, to, 0.5f, to);
        assertVector(2.5f, 5f, -1.25f, to);

        // The length of (3,0,4) is 5, so normalising gives (0.6,0,0.8) in place.
        GLVector v = new GLVector(3f, 0f, 4f);
        assertSame(v, GLVector.normalize(v));
        assertVector(0.6f, 0f, 0.8f, v);
        assertVector(-0.6f, 0f, -0.8f, GLVector.negate(v, v));
    }

    @Test
    public void vectorsAreWrittenAsFloatsOrAsFixedPointAndAdvanceTheBuffer() {
        GLVector v = new GLVector(1.5f, -0.25f, 2f);
        IntBuffer fixed = BufferUtil.newIntBuffer(6);
        v.put(fixed);
        v.put(fixed);
        assertEquals(6, fixed.position());
        // In 16.16 fixed point, 1.5 is 1.5 × 65536 = 0x18000 and -0.25 is -0x4000. Index 5 is the
        // second write's z: 2 × 65536.
        assertEquals(0x18000, fixed.get(0));
        assertEquals(-0x4000, fixed.get(1));
        assertEquals(0x20000, fixed.get(5));

        FloatBuffer floats = BufferUtil.newFloatBuffer(3);
        v.put(floats);
        assertEquals(3, floats.position());
        assertEquals(-0.25f, floats.get(1), 0f);
    }

    @Test
    public void colourPackersGiveTheLayoutTheirConsumersRead() {
        // A 24-bit literal decodes as ARGB with alpha 0; setAlpha then fills it in.
        Color2 yellow = new Color2(0x00FFFB0A);
        yellow.setAlpha(1f);
        // After setAlpha(1), toPacked puts alpha in the low byte (RGBA order) and toArgb puts it
        // in the high byte.
        assertEquals(0xFFFB0AFF, yellow.toPacked());
        assertEquals(0xFFFFFB0A, yellow.toArgb());

        // In a native-order int buffer, toRgba gives the bytes R, G, B, A.
        ByteBuffer bytes = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        bytes.asIntBuffer().put(new Color2(1f, 0.5f, 0f, 0.2f).toRgba());
        // The channels become bytes of 255, 128, 0 and 0.2 × 255 = 51. As signed Java bytes, 255
        // reads as -1 and 128 reads as -128.
        assertEquals("[-1, -128, 0, 51]", Arrays.toString(bytes.array()));

        Color2 c = new Color2(0f, 1f, 0.5f, 1f);
        // A quarter of the way from red 0 to red 1 is 0.25, and from alpha 1 to alpha 0 is 0.75.
        // The result overwrites the first colour.
        assertSame(c, Color2.lerp(c, new Color2(1f, 0f, 0.5f, 0f), 0.25f, c));
        assertEquals(0.25f, c.getRed(), 1e-6f);
        assertEquals(0.75f, c.getAlpha(), 1e-6f);
    }

    @Test
    public void fixedBuffersHoldThreeIntsPerVectorAndFourPerColour() {
        // Two vectors give six ints, and the buffer comes back at position 0. Index 2 is the first
        // z: 3 × 65536.
        IntBuffer vectors = BufferUtil.toFixedBuffer(Arrays.asList(new GLVector(1f, 2f, 3f), new GLVector()));
        assertEquals(0, vectors.position());
        assertEquals(6, vectors.capacity());
        assertEquals(0x30000, vectors.get(2));

        // 0x80FF0000 has alpha 0x80 and red 0xFF. Red becomes 1.0 = 0x10000, green becomes 0, and
        // alpha becomes 128/255 of 65536, truncated.
        IntBuffer colours = BufferUtil.toFixedBuffer(Arrays.asList(new Color2(0x80FF0000)));
        assertEquals(4, colours.capacity());
        assertEquals(0x10000, colours.get(0));
        assertEquals(0, colours.get(1));
        assertEquals((int) (128 / 255f * 65536f), colours.get(3));
    }

    @Test
    public void aPoolFullOfTrailedParticlesIsUpdated() {
        // Each trailed particle is six points: its own and five of its trail.
        ParticleSystem particles = new ParticleSystem(6);
        // The pool of six points holds exactly one trailed particle, so the emitter keeps filling
        // it during the ten updates.
        particles.addEmitter(new SprayEmitter(new GLVector(), 0xffffffff,
                new FloatRange(1f, 1f), new FloatRange(1f, 1f), new FloatRange(60f, 60f)));
        for (int i = 0; i < 10; i++) {
            particles.update(1f);
        }
    }
}
