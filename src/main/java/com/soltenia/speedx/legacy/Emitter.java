package com.soltenia.speedx.legacy;

/**
 * <p>Generates particles for a {@link ParticleSystem}.</p>
 */
public interface Emitter
{
   /**
    * Updates the emitter. While it returns {@code true}, the particle system hands it one dead
    * particle to fill through {@link #emit(Particle)}.
    *
    * @param deltaSeconds the time, in seconds, since the last update.
    * @return {@code true} if the emitter wants to emit a particle.
    */
   boolean update(float deltaSeconds);

   /**
    * Fills the given dead particle with emitted particle information.
    * @param p the particle to be filled with emitted particle information.
    * @return a flag that {@link ParticleSystem} does not use.
    */
   boolean emit(Particle p);

   /** Returns whether the emitter is still alive; dead emitters are removed from the system. */
   boolean isAlive();
}
