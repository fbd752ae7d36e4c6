package com.soltenia.glu.particles;

public interface Emitter {
    /**
     * Returns true when the emitter wants a particle this step.
     */
    boolean update(float dt);
    boolean emit(Particle p);
    /**
     * Once this returns false, ParticleSystem removes the emitter.
     */
    boolean isAlive();
}
