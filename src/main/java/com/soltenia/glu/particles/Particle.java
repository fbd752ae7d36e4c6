/*
 * Holds one particle's mutable state, where a life of zero or less marks the slot as free, so a
 * new Particle starts out dead at -1.
 */
package com.soltenia.glu.particles;

import com.soltenia.glu.GLVector;

public final class Particle {
    public GLVector position = new GLVector();
    public GLVector velocity = new GLVector();
    public GLVector acceleration = new GLVector();
    public int life = -1;
    public int color;
    public float size;
    public boolean accelerated;
    public boolean trail;
}
