/*
 * Checks Quaternion's rotation setters on GLVectors, each rotated in place with the same vector as
 * source and target.
 */
package com.soltenia.speedx;

import static org.junit.Assert.assertEquals;

import com.soltenia.glu.GLVector;

import org.junit.Test;

public class QuaternionTest {

    @Test
    public void rotationsFollowTheRightHandRuleAndMayRotateInPlace() {
        Quaternion rotation = new Quaternion();
        // Sine and cosine of the full angle: a 12-gon step of 30 degrees about z.
        rotation.setAxisSinCos(0f, 0f, 1f, 0.5f, (float) Math.sqrt(0.75));
        GLVector v = new GLVector(1f, 0f, 0f);
        rotation.rotate(v, v);
        // cos 30 degrees, about 0.866, lands on x and sin 30 on y.
        assertEquals(Math.sqrt(0.75), v.x, 1e-6);
        assertEquals(0.5f, v.y, 1e-6f);

        // A quarter turn about x takes y to z, the right-hand rule.
        rotation.setAxisAngle(new GLVector(1f, 0f, 0f), (float) (Math.PI / 2));
        v.set(0f, 1f, 0f);
        rotation.rotate(v, v);
        assertEquals(0f, v.y, 1e-6f);
        assertEquals(1f, v.z, 1e-6f);
    }

    @Test
    public void setRotationTurnsAboutXThenY() {
        Quaternion rotation = new Quaternion();
        rotation.setRotation((float) (Math.PI / 2), (float) (Math.PI / 2));
        GLVector v = new GLVector(0f, 1f, 0f);
        rotation.rotate(v, v);
        // (0,1,0) turns to (0,0,1) about x, then to (1,0,0) about y.
        assertEquals(1f, v.x, 1e-6f);
        assertEquals(0f, v.y, 1e-6f);
        assertEquals(0f, v.z, 1e-6f);
        // The matrix element m33 must be exactly 1, with no tolerance.
        assertEquals(1f, rotation.m33, 0f);
    }
}
