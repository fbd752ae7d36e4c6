/*
 * Drives GLSurfaceView's render thread under Robolectric with a Renderer that logs every callback.
 * The tests check the order of the callbacks, the thread they run on, and how render mode, pause,
 * resume and surface loss change drawing. Setup gives the view a 320×480 surface and waits for two
 * frames. The renderer's methods are synchronized, so the test reads its list under the same lock.
 * All waiting goes through semaphores: one permit per drawn frame, and a marker event that drain
 * pushes through the event queue.
 */
package com.soltenia.glu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLSurfaceViewTest {

    /** Records the callbacks in order; each frame and each marker event releases a permit. */
    private static final class Recorder implements GLSurfaceView.Renderer {
        final List<String> calls = new ArrayList<String>();
        final Semaphore frames = new Semaphore(0);
        int texture;

        @Override
        public synchronized void surfaceCreated(GL10 gl) {
            int[] names = new int[1];
            // The name comes from the GL the view passes in, so the test can check that
            // surfaceCreated got a context that hands out names above zero.
            gl.glGenTextures(1, names, 0);
            texture = names[0];
            // The calling thread's name shows that callbacks run on the render thread, not the
            // test thread.
            calls.add("created " + Thread.currentThread().getName());
        }

        @Override
        public synchronized void surfaceChanged(GL10 gl, int width, int height) {
            calls.add("changed " + width + "x" + height);
        }

        @Override
        public synchronized void drawFrame(GL10 gl) {
            calls.add("frame");
            // One permit per frame lets awaitFrames block until that many more frames have been
            // drawn.
            frames.release();
        }

        @Override
        public synchronized void waitForFrameSync() {
            calls.add("sync");
        }

        /**
         * Counts exact matches under the lock, because the render thread may append while the test
         * is counting.
         */
        synchronized int count(String call) {
            int n = 0;
            for (String c : calls) {
                n += c.equals(call) ? 1 : 0;
            }
            return n;
        }
    }

    private final Recorder renderer = new Recorder();
    private GLSurfaceView view;

    @Before
    public void start() throws InterruptedException {
        view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        view.setRenderer(renderer);
        // Creating and sizing the surface starts drawing. After two frames, "created" and
        // "changed" are always in the log before any test body runs.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 320, 480);
        awaitFrames(2);
    }

    @After
    public void detach() {
        view.onDetachedFromWindow();
    }

    private void awaitFrames(int n) throws InterruptedException {
        // The timeout makes the test fail instead of hang if frames stop coming.
        assertTrue("frames drawn", renderer.frames.tryAcquire(n, 10, TimeUnit.SECONDS));
    }

    /** Runs a marker through the event queue, so everything queued before it has run. */
    private void drain() throws InterruptedException {
        final Semaphore ran = new Semaphore(0);
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                ran.release();
            }
        });
        assertTrue("event ran", ran.tryAcquire(10, TimeUnit.SECONDS));
    }

    @Test
    public void theThreadSetsUpTheSurfaceThenDrawsAndSyncsEachFrame() throws InterruptedException {
        final String[] thread = new String[1];
        // The one-element array lets the anonymous Runnable store a value that the test thread
        // reads after drain.
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                thread[0] = Thread.currentThread().getName();
            }
        });
        drain();
        assertEquals("GLThread", thread[0]);
        synchronized (renderer) {
            // Only the first six entries are compared because frames keep being drawn. Each frame
            // is followed by a sync call.
            assertEquals(Arrays.asList("created GLThread", "changed 320x480", "frame", "sync", "frame", "sync"),
                    renderer.calls.subList(0, 6));
        }
        assertTrue(renderer.texture > 0);
    }

    @Test
    public void whenDirtyOneFrameIsDrawnPerRequest() throws InterruptedException {
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // drain makes sure the mode change has taken effect. drainPermits then drops the permits
        // of earlier frames, so the frame awaited next is the one from requestRender.
        drain();
        renderer.frames.drainPermits();
        int before = renderer.count("frame");
        view.requestRender();
        awaitFrames(1);
        // A second drain before counting shows that no further frame followed the single request.
        drain();
        assertEquals(before + 1, renderer.count("frame"));
    }

    @Test
    public void pausingReleasesTheContextAndResumingCreatesANewOne() throws InterruptedException {
        view.onPause();
        renderer.frames.drainPermits();
        int frames = renderer.count("frame");
        // The thread has handled the pause by the time the marker runs, and the frame count has
        // not moved.
        drain();
        assertEquals("no frames while paused", frames, renderer.count("frame"));

        view.onResume();
        awaitFrames(1);
        // Resuming runs surfaceCreated and surfaceChanged again, a second time each.
        assertEquals(2, renderer.count("created GLThread"));
        assertEquals(2, renderer.count("changed 320x480"));

        view.surfaceDestroyed(view.getHolder());
        frames = renderer.count("frame");
        // Once the surface is destroyed, no frame is drawn even after queued events have run.
        drain();
        assertEquals("no frames without a surface", frames, renderer.count("frame"));
    }
}
