package com.soltenia.speedx.legacy;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.GLVector;
import com.soltenia.glu.particles.FloatRange;

import java.util.Random;

/**
 * <p>Emitter implementation for sparks rising from a board cell.</p>
 */
public final class SparkEmitter implements Emitter
{
   /**
    * Emits up to 120 particles per second of accumulated time.
    */
   public SparkEmitter(FixedSpeedxRenderer renderer, FloatRange sizeRange, FloatRange lifeRange)
   {
      this.renderer = renderer;
      this.origin = new GLVector();
      this.right = new GLVector();
      this.up  = new GLVector();
      this.normal  = new GLVector();
      this.scratch = new GLVector();
      this.random = new Random();
      this.emitRate = 120;
      this.sizeRange = sizeRange;
      this.lifeRange = lifeRange;
   }

   @Override
   public final boolean update(float delta)
   {
      boolean emitting = false;
      // Active only while index lies in [columnOffset, columnOffset + 29).
      if (index >= renderer.columnOffset && index < renderer.columnOffset + 30 - 1)
      {
         timeAccumulator += delta;
         // Whole particles are taken from the accumulated time and the remainder is kept. At 0.02
         // s and 120/s that is 2.4, so 2 are counted and about 0.0033 s carries over.
         emitCount = (int) (timeAccumulator * emitRate);
         timeAccumulator -= emitCount / emitRate;
         angle += delta * 6.0f;
         final int column = this.index - renderer.columnOffset;
         // The board has 13 vertices per column
         final int vertex = column * 13 + step;
         // Vertices are numbered column * 13 + step, so + 13 moves to the next column. The edge
         // order fixes which way the cross-product normal points.
         renderer.board.fetchVertex(vertex, vertex + 1, right);
         renderer.board.fetchVertex(vertex + 1 + 13, vertex + 1, up);
         GLVector.normalizedCross(right, up, normal);
         renderer.board.fetchCell(column, step, origin);
         if (emitCount > 0)
         {
            emitting = true;
         }
      }
      else
      {
         // Outside the window the pending count is dropped, but the accumulator is kept.
         emitCount = 0;
      }
      return emitting;
   }

   @Override
   public final boolean emit(Particle p)
   {
      // update recomputes emitCount each time, and the system hands over at most one particle per
      // update.
      if (emitCount-- > 0)
      {
         final GLVector right = this.right;
         final GLVector up = this.up;
         final GLVector scratch = this.scratch;
         final GLVector position = p.position;
         // positional offsets
         position.set(origin);
         // Random offsets of -0.3 to 0.3 along each edge, then a half-edge shift. The spark lands
         // between 0.2 and 0.8 of the cell along each edge.
         GLVector.mul(-0.3f + 0.6f * random.nextFloat(), right, scratch);
         GLVector.add(scratch, position, position);
         GLVector.mul(-0.3f + 0.6f * random.nextFloat(), up, scratch);
         GLVector.add(scratch, position, position);
         // Center the particle
         GLVector.mul(0.5f, right, scratch);
         GLVector.add(scratch, position, position);
         GLVector.mul(0.5f, up, scratch);
         GLVector.add(scratch, position, position);
         // Velocity vector along the normal
         GLVector.mul(0.3f + 0.5f * random.nextFloat(), normal, p.velocity);
         // Velocity (0.3 to 0.8) and acceleration (0.05 to 0.25) both point along the normal, so
         // sparks speed up away from the surface.
         GLVector.mul(0.05f + 0.2f * random.nextFloat(), normal, p.acceleration);
         // Random spark color
         p.color = FixedSpeedxRenderer.PALETTE_COLORS[random.nextInt(FixedSpeedxRenderer.PALETTE_COLORS.length)];
         // Life is drawn in seconds and stored in milliseconds.
         p.life = (int) (lifeRange.next(random) * 1000);
         p.size = BufferUtil.toFixed(sizeRange.next(random));
         p.hasAcceleration = true;
         p.trail = true;
      }
      return false;
   }

   @Override
   public final boolean isAlive()
   {
      // Once the column offset passes this emitter, it also removes itself from the renderer's
      // emitterList.
      if (this.index < renderer.columnOffset)
      {
         renderer.emitterList.remove(this);
         return false;
      }
      return true;
   }

   /**
    * The cell column that the emitter is on. Once the board's column offset passes it, the
    * emitter is no longer alive
    */
   int index;
   /**
    * The current cell row that the emitter is on.
    */
   int step;
   /** Accumulates time deltas between updates to the emitter. */
   float timeAccumulator;
   /** Advances by six per second of updates. */
   float angle;

   /** The number of particles still to emit through {@link #emit(Particle)}.*/
   int emitCount;
   /**
    * The rate at which to emit particles. Expressed as a particles-per second equivalent.
    */
   float emitRate;
   /** The life range, in seconds, of emitted particles */
   FloatRange lifeRange;
   /** The set size range of emitted particles. */
   FloatRange sizeRange;

   boolean active;

   private final FixedSpeedxRenderer renderer;

   /** The origin of the emitter, updated from the board on each update. */
   private GLVector origin;
   /** The first edge of the current cell, used to spread the emitted spark positions. */
   private GLVector right;
   /** The second edge of the current cell, used to spread the emitted spark positions. */
   private GLVector up;
   /**
    * The surface normal at the last update, used to compute the direction of spark emission.
    */
   private GLVector normal;
   /** Scratch vector to perform intermediate calculations during emission. */
   private GLVector scratch;

   /** A random provider, used to give pseudo-random properties to the emitted sparks. */
   private Random random;
}
