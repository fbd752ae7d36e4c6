package com.soltenia.speedx.legacy;

import com.soltenia.glu.GLVector;

/**
 * <p>Contains the vertex and typical lifecycle information required to keep track of a single
 * particle in a particle system.</p>
 */
public final class Particle
{
   /** Positional vector */
   public GLVector position = new GLVector();
   /** Velocity vector */
   public GLVector velocity = new GLVector();
   /**
    * Added to the velocity, scaled by the delta, only when hasAcceleration is set.
    */
   public GLVector acceleration = new GLVector();
   /** Remaining life in milliseconds; the particle is dead when this is not positive */
   public int life = -1;
   /** Whether the acceleration is applied to the velocity */
   public boolean hasAcceleration;
   /** Packed color of the particle; its alpha is replaced while rendering */
   public int color;
   /** The base point size of the particle, in 16.16 fixed point */
   public int size;
   /**
    * Requests trailing images. They are drawn only while trails are enabled on the system.
    */
   public boolean trail;
}
