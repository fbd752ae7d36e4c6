/*
 * Spawns particles from one origin at a steady rate, each moving in a random direction at a random
 * speed. update turns elapsed time into a count of particles owed this step, and then the caller
 * hands free particles to emit until it returns false, so update must run first each step.
 */
package com.soltenia.glu.particles;

import com.soltenia.glu.GLVector;

import java.util.Random;

public final class SprayEmitter implements Emitter {

    private GLVector origin;
    private int color;
    private FloatRange speedRange, sizeRange, lifeRange;
    private float rate;

    private float accumulator;
    private int count;

    private Random random = new Random();

    public SprayEmitter(GLVector origin, int color,
                        FloatRange speedRange, FloatRange sizeRange, FloatRange lifeRange) {
        this.origin = origin;
        this.color = color;
        this.speedRange = speedRange;
        this.sizeRange = sizeRange;
        this.lifeRange = lifeRange;
        rate = 30f;
    }

    @Override
    public final boolean update(float dt) {
        // Carries unspent time between steps: with rate 30 and dt 0.05, accumulator 0.05 gives
        // count 1 and keeps 0.05 - 1/30 ≈ 0.0167 for next time.
        accumulator += dt;
        count = (int)(accumulator * rate);
        accumulator -= count / rate;
        return count > 0;
    }

    @Override
    public final boolean emit(Particle part) {
        if (count-- > 0) {
            // keep picking new random points inside the unit sphere
            GLVector velocity = part.velocity;
            // Rejection sampling picks points in the unit cube until one falls inside the unit
            // sphere, so the directions come out evenly spread once normalized.
            do {
                velocity.set(random.nextFloat() * 2f - 1f,
                        random.nextFloat() * 2f - 1f,
                        random.nextFloat() * 2f - 1f);
            } while (!(velocity.length() <= 1f));
            // from origin to sphere surface, scale by speed
            GLVector.normalize(velocity);
            GLVector.mul(speedRange.next(random), velocity, velocity);
            
            part.position.set(origin);
            part.color = color;
            // lifeRange is in seconds, while life is kept in milliseconds.
            part.life = (int) (1000 * lifeRange.next(random));
            part.size = sizeRange.next(random);
            part.accelerated = false;
            part.trail = true;
        }
        return count > 0;
    }

    @Override
    public final boolean isAlive() {
        return true;
    }

    public final void setOrigin(GLVector p) {
        origin = p;
    }
}
