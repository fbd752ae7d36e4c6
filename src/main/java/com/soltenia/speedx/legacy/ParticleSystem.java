package com.soltenia.speedx.legacy;

import com.soltenia.glu.GLVector;
import com.soltenia.utils.IntStaging;
import com.soltenia.utils.ObjectList;

import java.nio.ByteOrder;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * <p>Renders particles, which are defined by the {@link Particle} class. Particle systems keep track
 * of the following:<p>
 * <ul>
 * <li>
 * {@link #update(float)} moves live particles by their velocities and accelerations
 * </li>
 * <li>
 * A set of {@link Emitter}s refill particles once they are dead.
 * </li>
 * <li>Optional trailing images and point-sprite blending.
 * </li>
 * </ul>
 */

public final class ParticleSystem
{
   /**
    * Each particle reserves TRAIL_ROWS + 1 slots in every buffer, one for itself and one for each
    * trailing image: three ints per position, one int per size and one per color. The pool size
    * is fixed for the life of the system.
    */
   public ParticleSystem(int maxParticles)
   {
      this.particles = new Particle[maxParticles];
      // Create the particles
      for (int i = 0 ; i < maxParticles ; i++)
      {
         this.particles[i] = new Particle();
      }
      // Set up buffers for the particles and their (fake) trailing images.
      this.positions = new IntStaging(maxParticles * 3 * (TRAIL_ROWS + 1));
      this.sizes = new IntStaging(maxParticles * (TRAIL_ROWS + 1));
      this.colors = new IntStaging(maxParticles * (TRAIL_ROWS + 1));
   }

   /**
    * Uses a pool of 200 particles.
    */
   public ParticleSystem()
   {
      this(200);
   }

   public final void update(float deltaSeconds)
   {
      Particle[] particles = this.particles;
      final int particleCount = particles.length;
      // The delta is truncated to whole milliseconds, so 0.0166 s becomes 16 ms.
      final int deltaMillis = (int) (deltaSeconds * 1000);

      // Every particle ages, dead ones included, so a dead particle's life keeps dropping below
      // zero.
      for (int i = particleCount - 1 ; i >= 0 ; i--)
      {
         particles[i].life -= deltaMillis;
      }
      final int[] positions = this.positions.array;
      final int[] sizes = this.sizes.array;
      final int[] colors = this.colors.array;
      final GLVector scratch = this.scratch;

      // Buffers and particleCount are refreshed only while no emitters are pending and gravity is
      // null. Otherwise the previously uploaded points are drawn again.
      if (pendingEmitters.isEmpty())
      {
         int vertexIndex = 0;
         int pointIndex = 0;
         final GLVector gravity = this.gravity;
         if (gravity == null)
         {
            for (int i = particleCount - 1 ; i >= 0 ; i--)
            {
               final Particle particle = particles[i];
               if (particle.life > 0)
               {
                  final GLVector position = particle.position;
                  // Update position & velocity
                  GLVector.mul(deltaSeconds, particle.velocity, scratch);
                  // Position moves with the old velocity before acceleration changes it.
                  GLVector.add(position, scratch, position);
                  if (particle.hasAcceleration)
                  {
                     GLVector.mul(deltaSeconds, particle.acceleration, scratch);
                     GLVector.add(particle.velocity, scratch, particle.velocity);
                  }
                  // Update the color
                  int alpha = (particle.life * 256) >> 10;
                  // Alpha is life / 4, so 500 ms left gives 125. Any life of 1024 ms or more
                  // clamps to 255.
                  if (alpha > 255)
                  {
                     alpha = 255;
                  }
                  int c = applyAlpha(particle.color, alpha);
                  // Insert the vertex attributes
                  int x = (int) (position.x * 0x10000);
                  int y = (int) (position.y * 0x10000);
                  int z = (int) (position.z * 0x10000);
                  // Positions are stored as 16.16 fixed point, so 1.5 becomes 98304.
                  positions[vertexIndex++] = x;
                  positions[vertexIndex++] = y;
                  positions[vertexIndex++] = z;
                  sizes[pointIndex] = particle.size;
                  colors[pointIndex++] = c;

                  if (particle.trail && trailsEnabled)
                  {
                     // Insert trailing images' vertex attributes, each further back along the velocity
                     GLVector.mul((float) (655.36 * (Math.sqrt(1.0 + particle.size / 65536.0) - 1.0) / 5.0),
                                  particle.velocity, scratch);
                     // The step scales with the fixed-point size. A size of 65536 (1.0) gives
                     // 655.36 * (sqrt(2) - 1) / 5, about 54 times the velocity, truncated to ints.
                     int tx = (int) scratch.x;
                     int ty = (int) scratch.y;
                     int tz = (int) scratch.z;
                     int ts = particle.size;
                     for (int j = 0 ; j < TRAIL_ROWS ; j++)
                     {
                        positions[vertexIndex++] = x - tx;
                        positions[vertexIndex++] = y - ty;
                        positions[vertexIndex++] = z - tz;
                        // Shrink and fade each trailing image
                        ts -= ts >> 5;
                        alpha -= alpha >> 4;
                        // Each row keeps 31/32 of the previous size and 15/16 of the previous
                        // alpha, so alpha 255 becomes 240.
                        sizes[pointIndex] = ts;
                        colors[pointIndex++] = applyAlpha(particle.color, alpha);
                        // The offset doubles every row, so the rows sit 1, 2, 4, 8 and 16 steps
                        // behind the particle.
                        tx += tx;
                        ty += ty;
                        tz += tz;
                     }
                  }
               }
            }
            // Only the filled prefix of each buffer is uploaded.
            this.positions.upload(vertexIndex);
            this.sizes.upload(pointIndex);
            this.colors.upload(pointIndex);
            this.particleCount = pointIndex;
         }
      }

      // Each emitter that wants to emit gets the next dead particle
      int free = 0;
      // The free index is shared by all emitters in one update, so each emitter gets at most one
      // particle. Once the pool has no dead particle left, the remaining emitters get none.
      // Iterating backwards keeps remove(i) from skipping an emitter.
      for (int i = emitters.size() - 1 ; i >= 0 ; i--)
      {
         final Emitter e = (Emitter) emitters.get(i);
         if (e.update(deltaSeconds))
         {
            for ( ; free < particleCount ; free++)
            {
               if (particles[free].life <= 0)
               {
                  e.emit(particles[free]);
                  // The break skips the loop increment, so this advance stops the next emitter
                  // from receiving the same particle.
                  free++;
                  break;
               }
            }
         }
         if (!e.isAlive())
         {
            emitters.remove(i);
         }
      }

   }


   /** Renders the particles using the specified GL instance. The GL instance MUST be configured for
    * 3D rendering; {@link #draw(GL11)} leaves texturing, blending and the depth mask as it sets them. */
   public final void draw(GL11 gl)
   {
      // Nothing is drawn until an update has written at least one point.
      if (particleCount > 0)
      {
         // Enable point sprites
         gl.glEnable(GL11.GL_POINT_SPRITE_OES);
         if (pointSprites)
         {
            // Make particles that are further away render smaller than ones that are closer
            gl.glPointParameterfv(GL11.GL_POINT_DISTANCE_ATTENUATION, pointAttenuation, 0);
            // With attenuation {0.05, 1, 0}, points shrink with distance from the eye and are
            // clamped to 2..128.
            gl.glPointParameterf(GL11.GL_POINT_SIZE_MIN, 2);
            gl.glPointParameterf(GL11.GL_POINT_SIZE_MAX, 128);
         }
         else
         {
            gl.glPointSize(2);
         }
         // Set the texture environment to texturing only
         gl.glEnable(GL10.GL_TEXTURE_2D);
         gl.glTexEnvi(GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GL10.GL_TRUE);
         gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
         // Additive blending
         gl.glEnable(GL10.GL_BLEND);
         // Depth writes are off so overlapping additive points do not hide each other.
         gl.glDepthMask(false);
         gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
         // Set the vertex bindings
         gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
         gl.glColor4f(1, 1, 1, 1);
         if (pointSprites)
         {
            gl.glEnableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);
         }
         gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
         // GL_FIXED matches the 16.16 values written by update.
         gl.glVertexPointer(3, GL10.GL_FIXED, 0, positions.buffer);
         if (pointSprites)
         {
            gl.glPointSizePointerOES(GL10.GL_FIXED, 0, sizes.buffer);
         }
         // Colors are read as four bytes in memory order, which is why applyAlpha depends on the
         // native byte order.
         gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colors.buffer);
         // Render the particles
         gl.glDrawArrays(GL10.GL_POINTS, 0, particleCount);
         // Reset the GL state machine
         if (pointSprites)
         {
            // Only the size and color arrays, sprite coordinate replacement and point sprites are
            // restored here.
            gl.glDisableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);
         }
         gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
         gl.glTexEnvi(GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GL10.GL_FALSE);
         gl.glDisable(GL11.GL_POINT_SPRITE_OES);
      }
   }

   /**
    * Clears all emitters and marks every particle dead, so the next draw renders nothing.
    */
   public final void reset()
   {
      this.emitters.clear();
      this.pendingEmitters.clear();

      Particle[] particles = this.particles;
      final int particleCount = particles.length;
      for (int i = particleCount - 1 ; i >= 0 ; i--)
      {
         particles[i].life = -1;
      }
      this.particleCount = 0;
   }

   public final void addEmitter(Emitter emitter)
   {
      if (emitter == null) throw new IllegalArgumentException("null emiter");

      // Adding the same emitter twice has no effect. Null throws.
      if (!emitters.contains(emitter))
      {
         emitters.add(emitter);
      }
   }

   public final void clearEmitters()
   {
      this.emitters.clear();
   }

   public final void setTexture(int textureId)
   {
      this.textureId = textureId;
   }

   public final void setTrailsEnabled(boolean v)
   {
      this.trailsEnabled = v;
   }

   public final void setPointSprites(boolean v)
   {
      this.pointSprites = v;
   }

   private static int applyAlpha(int color, int alpha)
   {
      // Alpha must be the fourth byte in memory. For a native-order int that is the high byte on
      // little-endian and the low byte on big-endian. On little-endian, 0x00FF8040 with alpha 0x80
      // becomes 0x80FF8040.
      if (littleEndian)
      {
         return (alpha << 24) | (0x00FFFFFF & color);
      }
      else
      {
         return (color & 0xFFFFFF00) | alpha;
      }
   }

   private static final boolean littleEndian = (ByteOrder.LITTLE_ENDIAN == ByteOrder.nativeOrder());

   /** The particle pool */
   private Particle[] particles;

   /** The number of points (particles and trailing images) written by the last update */
   private int particleCount;

   /** The texture used for rendering particles. */
   private int textureId;

   /** The list of active emitters for the system. No specified order. */
   private List emitters = new ObjectList();

   /** Pending emitters; the particle buffers are only refreshed while this list is empty */
   private List pendingEmitters = new ObjectList();

   /** Whether trails should be rendered. Trails are implemented as smaller, transparent particles */
   private boolean trailsEnabled = true;
   /** Whether per-particle point sizes and distance attenuation are used; otherwise all points are
    * drawn at size 2 */
   private boolean pointSprites = true;
   /**
    * Constant, linear and quadratic distance attenuation coefficients.
    */
   private float[] pointAttenuation = new float[]{0.05f, 1, 0};
   /** Optional gravity; the particle buffers are only refreshed while it is null. */
   private GLVector gravity;

   /** The number of trails per particle */
   private final static int TRAIL_ROWS = 5;

   /** Particle position buffer (16.16 fixed point) */
   private IntStaging positions;
   /** Particle size buffer */
   private IntStaging sizes;
   /** Particle color buffer */
   private IntStaging colors;

   /** Scratch vector to use in intermediate calculations */
   private GLVector scratch = new GLVector();
}
