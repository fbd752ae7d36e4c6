package com.soltenia.glu.particles;

import com.soltenia.glu.GLVector;
import com.soltenia.utils.FloatStaging;
import com.soltenia.utils.IntStaging;
import com.soltenia.utils.ObjectList;

import java.nio.ByteOrder;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import static javax.microedition.khronos.opengles.GL11.*;

/**
 * Fixed pool of particles; a slot with life <= 0 is free for emitters to reuse.
 */
public final class ParticleSystem {

    private static final boolean nativeLittleEndian = ByteOrder.LITTLE_ENDIAN == ByteOrder.nativeOrder();
    private static final float[] defaultAttenuation = new float[]{ 0.05f, 1.0f, 0.0f };

    // Simulation data
    private Particle[] particles;
    private List emitters;
    private int liveCount;
    private boolean trails;

    // Render data
    private FloatStaging positionBuffer;
    private FloatStaging sizeBuffer;
    private IntStaging colorBuffer;
    private int texture;
    private boolean pointSizeEnabled;
    private float[] pointAttenuation;

    // Update state and scratch vector
    private GLVector force;
    private GLVector scratch;
    private List spawnQueue;

    public ParticleSystem(int maxParticles) {
        emitters = new ObjectList();
        spawnQueue = new ObjectList();
        trails = true;
        pointSizeEnabled = true;
        pointAttenuation = defaultAttenuation;
        scratch = new GLVector();

        // allocate particle array
        particles = new Particle[maxParticles];
        // Particles are allocated once up front so update and emit never allocate.
        for (int i=0; i<maxParticles; i++)
            particles[i] = new Particle();

        // allocate vertex arrays
        positionBuffer = new FloatStaging(maxParticles * 3 * 6);
        sizeBuffer = new FloatStaging(maxParticles * 6);
        colorBuffer = new IntStaging(maxParticles * 6);
    }

    public ParticleSystem() {
        this(200);
    }

    public final void update(float dt) {
        // first decrement all of the particle's lifetimes
        final Particle[] parts = particles;
        final int pc = parts.length;
        // Truncated to whole milliseconds, e.g. dt 0.0166 gives 16 ms.
        int ms = (int)(dt * 1000f);
        Particle part;
        for (int i=pc-1; i>=0; i--) {
            part = parts[i];
            part.life -= ms;  // particle is dead @ life <= 0
        }

        // then run the update loop
        final FloatStaging posbuf = positionBuffer;
        final FloatStaging szbuf = sizeBuffer;
        final IntStaging colbuf = colorBuffer;
        float[] posArray = posbuf.array;
        float[] sizeArray = szbuf.array;
        int[] colArray = colbuf.array;
        GLVector position;
        int posc = 0, sizec = 0;
        int color;
        int alpha;
        GLVector scr = scratch;

        // buffers are only rebuilt while no spawn is queued and no force is set
        if (spawnQueue.isEmpty() && force == null) {
            // process only living particles
            for (int i=pc-1; i>=0; i--) {
                part = parts[i];
                if (part.life > 0) {
                    // update position
                    position = part.position;
                    GLVector.mul(dt, part.velocity, scr);
                    GLVector.add(position, scr, position);
                    if (part.accelerated) {
                        // apply acceleration
                        GLVector.mul(dt, part.acceleration, scr);
                        GLVector.add(part.velocity, scr, part.velocity);
                    }

                    // alpha fades with the remaining life (life * 256 / 1024), clamped to 255
                    color = part.color;
                    // Life is in ms, so this is life / 4; e.g. 400 ms gives alpha 100, and
                    // anything above 1020 ms clamps to 255.
                    alpha = (part.life << 8) >> 10;
                    if (alpha > 255) alpha = 255;
                    color = packColor(color, alpha);
                    float ptx = position.x;
                    float pty = position.y;
                    float ptz = position.z;

                    // write to the current element of the buffer
                    posArray[posc++] = ptx;
                    posArray[posc++] = pty;
                    posArray[posc++] = ptz;
                    // Size and color share the sizec index, one entry per point drawn.
                    sizeArray[sizec] = part.size;
                    colArray[sizec] = color;
                    sizec++;

                    // generate 5 trail elements
                    if (part.trail && trails) {
                        // trail step along the velocity, scaled from the particle size
                        GLVector.mul((float)(.01* (Math.sqrt(1.0 + part.size) - 1) / 5), part.velocity, scr);
                        float trailX = scr.x;
                        float trailY = scr.y;
                        float trailZ = scr.z;

                        float trailSize = part.size;
                        for (int point=0; point<5; point++) {
                            // shrink ever so slightly and decay alpha by 1/16
                            trailSize *= 0.8f;
                            // Each step keeps 15/16 of the alpha, e.g. 255 becomes 240, then 225.
                            alpha -= (alpha >> 4);

                            // write (the current element's position minus the current trail offset)
                            posArray[posc++] = ptx - trailX;
                            posArray[posc++] = pty - trailY;
                            posArray[posc++] = ptz - trailZ;
                            sizeArray[sizec] = trailSize;
                            colArray[sizec] = packColor(part.color, alpha);
                            sizec++;

                            // double the offset for the next element
                            trailX += trailX;
                            trailY += trailY;
                            trailZ += trailZ;
                        }
                    }
                }
            }


            // mark the end of the data run
            posbuf.upload(posc);
            szbuf.upload(sizec);
            colbuf.upload(sizec);
            // Counts points rather than particles, since each trail adds five extra points.
            liveCount = sizec;
        }


        // last run through to see if we can spawn another particle
        int ec = emitters.size();
        Emitter emitter;
        int ei = ec - 1, pi = 0;
        while (ei >= 0) {
            emitter = (Emitter)emitters.get(ei);
            if (emitter.update(dt))
                // see who was set free and let the emitter have that one
                // next time around, it'll look for the next free one where it left off
                for (; pi<pc; pi++) {
                    // emit returns true while the emitter has more particles to give this step
                    if (parts[pi].life <= 0 && !emitter.emit(parts[pi])) {
                        // Advanced by hand because break skips the loop increment; otherwise the
                        // next emitter would be given the same slot.
                        pi++;
                        break;
                    }
                }

            // pop finished emitters
            if (!emitter.isAlive())
                emitters.remove(ei);

            ei--;
        }
    }

    public final void render(GL11 gl) {
        // Nothing is drawn until update has filled the buffers with at least one point.
        if (liveCount <= 0) return;

        gl.glEnable(GL_POINT_SPRITE_OES);
        gl.glPointParameterfv(GL_POINT_DISTANCE_ATTENUATION, pointAttenuation, 0);
        gl.glPointParameterf(GL_POINT_SIZE_MIN, 2f);
        gl.glPointParameterf(GL_POINT_SIZE_MAX, 128f);

        // set up state for the render
        gl.glEnable(GL_TEXTURE_2D);
        gl.glTexEnvi(GL_POINT_SPRITE_OES, GL_COORD_REPLACE_OES, GL_TRUE);
        gl.glBindTexture(GL_TEXTURE_2D, texture);
        gl.glEnable(GL_BLEND);
        // Depth writes are off and the blend is additive, so the points add up without hiding one
        // another.
        gl.glDepthMask(false);
        gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE);
        gl.glEnableClientState(GL_VERTEX_ARRAY);

        // reset the current color to opaque white
        gl.glColor4f(1f, 1f, 1f, 1f);
        if (pointSizeEnabled)
            gl.glEnableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);
        gl.glEnableClientState(GL_COLOR_ARRAY);

        // per-vertex data
        gl.glVertexPointer(3, GL_FLOAT, 0, positionBuffer.buffer);
        if (pointSizeEnabled)
            gl.glPointSizePointerOES(GL_FLOAT, 0, sizeBuffer.buffer);
        // Four unsigned bytes per point match the ints built by packColor.
        gl.glColorPointer(4, GL_UNSIGNED_BYTE, 0, colorBuffer.buffer);

        // Render!
        gl.glDrawArrays(GL_POINTS, 0, liveCount);

        // Tear down state
        if (pointSizeEnabled)
            gl.glDisableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);
        gl.glDisableClientState(GL_COLOR_ARRAY);
        gl.glTexEnvi(GL_POINT_SPRITE_OES, GL_COORD_REPLACE_OES, GL_FALSE);
        gl.glDisable(GL_POINT_SPRITE_OES);
    }

    public final void reset() {
        emitters.clear();
        spawnQueue.clear();

        final Particle[] parts = particles;
        for (int i=parts.length-1; i>=0; i--)
            parts[i].life = -1;

        liveCount = 0;
    }

    public final void addEmitter(Emitter emitter) {
        if (emitter == null)
            throw new IllegalArgumentException("null emiter");
        if (!emitters.contains(emitter))
            emitters.add(emitter);
    }

    public final void clearEmitters() {
        emitters.clear();
    }

    public final void setTexture(int textureId) {
        texture = textureId;
    }

    public final void setTrails(boolean showTrails) {
        trails = showTrails;
    }

    public final void setPointSizeEnabled(boolean enabled) {
        pointSizeEnabled = enabled;
    }


    /**
     * Replaces the byte that lands last in memory with alpha, so GL_UNSIGNED_BYTE reads it as the
     * A of RGBA on either byte order.
     */
    private static int packColor(int color, int alpha) {
        return nativeLittleEndian
                ? ((color & 0x00ffffff) | (alpha << 24))
                : ((color & 0xffffff00) | alpha);
    }
}
