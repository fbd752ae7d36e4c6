package com.soltenia.glu.particles;

public interface Emitter {
    /**
     * Returns true when the emitter wants a particle this step.
     */
    boolean update(float dt);
    /**
     * Returns true while the emitter has more particles to give this step.
     */
    boolean emit(Particle p);
    /**
     * Once this returns false, ParticleSystem removes the emitter.
     */
    boolean isAlive();
}
