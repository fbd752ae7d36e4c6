/*
 * Smoke test for a six-particle system fed by an emitter that always emits long-lived trailed
 * particles. It asserts nothing and passes as long as no update throws once the pool is full.
 */
package com.soltenia.speedx.legacy;

import org.junit.Test;

public class ParticleSystemTest {

    @Test
    public void aFullPoolOfTrailedParticlesIsUpdated() {
        ParticleSystem system = new ParticleSystem(6);
        system.addEmitter(new Emitter() {
            public boolean update(float deltaSeconds) {
                return true;
            }

            public boolean emit(Particle p) {
                p.life = 1000;
                p.trail = true;
                return true;
            }

            public boolean isAlive() {
                return true;
            }
        });
        // One particle a step: the seventh update writes all six with their trailing images.
        for (int i = 0; i < 7; i++) {
            system.update(0.01f);
        }
    }
}
