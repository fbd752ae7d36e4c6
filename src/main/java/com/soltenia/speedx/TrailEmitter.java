package com.soltenia.speedx;

import com.soltenia.glu.GLVector;
import com.soltenia.glu.particles.Emitter;
import com.soltenia.glu.particles.FloatRange;
import com.soltenia.glu.particles.Particle;

import java.util.Random;

/**
 * Particle emitter for car trail particle effects.
 * <p/>Not thread-safe.
 *
 */
public final class TrailEmitter implements Emitter {

  /**
   * Reference to enclosing renderer instance.
   */
  final SpeedxRenderer renderer;
  
  /**
   * Whether this emitter has already drained a shield; it drains only once.
   */
  boolean hit;

  /**
   * Grid segment index within track along which this emitter will emit
   * particles for the current frame.
   */
  int segment;
  
  /**
   * Track lane at which this emitter is active.
   */
  int lane;

  /**
   * Global emission rate in particles/sec.
   */
  float rate;
  
  /**
   * Time accumulator for managing time-dependent tasks.
   */
  float timeAccum;

  /**
   * Emission phase, advanced with time.
   */
  float phase;
  
  /**
   * Number of particles to emit for the current frame.
   */
  int emitCount;

  /**
   * Particle emission origin calculated for current frame.
   */
  private GLVector origin;

  /**
   * First edge vector of the current track cell.
   */
  private GLVector tangentA;

  /**
   * Second edge vector of the current track cell.
   */
  private GLVector tangentB;
  
  /**
   * Normal of the current track cell; direction of particle velocity.
   */
  private GLVector normal;

  /**
   * Scratch vector for calculations.
   */
  private GLVector scratch;

  /**
   * Random number generator for emission points and velocity vectors.
   */
  private Random random;

  FloatRange sizeRange;

  FloatRange lifeRange;

  public TrailEmitter(SpeedxRenderer renderer, FloatRange sizeRange, FloatRange lifeRange) {
    this.renderer = renderer;
    origin = new GLVector();
    tangentA = new GLVector();
    tangentB = new GLVector();
    normal = new GLVector();
    scratch = new GLVector();
    random = new Random();
    rate = 120;
    this.sizeRange = sizeRange;
    this.lifeRange = lifeRange;
  }
  
  @Override
  public final boolean update(float dt) {
    // Segments before startSegment, or too close to the end of the 40-segment window for the next
    // row to exist, have no cell to emit from, so nothing is emitted this frame.
    if (segment < renderer.startSegment ||
        segment >= renderer.startSegment+40-1) {
      emitCount = 0;
      return false;
    }
    
    timeAccum += dt;
    // The fractional remainder stays in timeAccum so emission averages out to rate. Example: rate
    // 120, dt 0.02 gives 2.4, so 2 particles now and about 0.0033 s carried over.
    emitCount = (int) (timeAccum * rate);
    timeAccum -= emitCount / rate;

    phase += 6 * dt;
    
    // The grid is stored row by row with 13 vertices per segment; index+13 is the same lane one
    // segment ahead.
    int index = (segment-renderer.startSegment) * 13 + lane;
    // Both edges share vertex index+1. Swapping the edge arguments or the cross order flips the
    // normal and sends particles the other way.
    renderer.tunnelMesh.getEdge(index, index+1, tangentA);
    renderer.tunnelMesh.getEdge(index+13+1, index+1, tangentB);
    GLVector.normalizedCross(tangentA, tangentB, normal);
    
    renderer.tunnelMesh.getVertex(segment-renderer.startSegment, lane, origin);
    
    return emitCount > 0;
  }

  @Override
  public final boolean emit(Particle particle) {
    // Each call fills at most one particle and uses up one of the emitCount set by update. Once
    // none are left, the particle is untouched.
    if (emitCount-- > 0) {
      GLVector tangentA = this.tangentA;
      GLVector tangentB = this.tangentB;
      GLVector scratch = this.scratch;
      GLVector pos = particle.position;
      
      pos.set(origin);
      
      // Randomize particle start position along both cell edges.
      GLVector.mul(random.nextFloat() * 0.6f - 0.3f, tangentA, scratch);
      GLVector.add(scratch, pos, pos);
      GLVector.mul(random.nextFloat() * 0.6f - 0.3f, tangentB, scratch);
      GLVector.add(scratch, pos, pos);
      // Move to the center of the cell.
      GLVector.mul(0.5f, tangentA, scratch);
      GLVector.add(scratch, pos, pos);
      GLVector.mul(0.5f, tangentB, scratch);
      GLVector.add(scratch, pos, pos);

      // Along the unit normal: speed 0.3 to 0.8, acceleration 0.05 to 0.25.
      GLVector.mul(0.3f+random.nextFloat()*0.5f, normal, particle.velocity);
      GLVector.mul(0.05f+random.nextFloat()*0.2f, normal, particle.acceleration);
      particle.color = SpeedxRenderer.plasmaColors[random.nextInt(SpeedxRenderer.plasmaColors.length)];
      // lifeRange is in seconds; life is stored in milliseconds.
      particle.life = (int) (lifeRange.next(random) * 1000);
      
      particle.size = 1.5f * sizeRange.next(random);
      particle.accelerated = true;
      particle.trail = true;
    }
    
    return emitCount > 0;
  }

  @Override
  public final boolean isAlive() {
    // Once the renderer's window has passed this segment, the emitter hands itself back to the
    // emitter pool. Don't use it after this returns false.
    boolean alive = segment >= renderer.startSegment;
    if (!alive) renderer.plasmaEmitters.release(this);
    
    return alive;
  }

}
