/*
 * Renders OpenGL ES into a SurfaceView on a dedicated thread: the view forwards surface, size,
 * pause, resume and detach callbacks to a GLThread, which starts and tears down EGL and calls a
 * Renderer. setRenderer must run before the forwarding methods, since they all use mGLThread. The
 * thread reads mSizeChanged, mSafeMode, the GL wrapper, the debug flags and the config chooser
 * from the view, either when EGL starts or on each frame. A process-wide semaphore lets only one
 * GLThread hold EGL at a time. Touch and trackball events go to the optional detector and listener
 * first.
 */
package com.soltenia.glu.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLDebugHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Values for setRenderMode; dirty mode draws only after requestRender, a resize or onResume.
	 */
	public final static int RENDERMODE_WHEN_DIRTY = 0;
	public final static int RENDERMODE_CONTINUOUSLY = 1;

	/**
	 * Bit flags for setDebugFlags; either or both make startEgl wrap the GL with GLDebugHelper.
	 */
	public static final int DEBUG_CHECK_GL_ERROR = 1;
	public static final int DEBUG_LOG_GL_CALLS = 2;

	private static final String TAG = "GLView";
	private static final boolean VERBOSE = false;

	private static final boolean PROFILING = false;

	/**
	 * Read by startEgl, so a change takes effect from the next EGL start.
	 */
	GLWrapper mGLWrapper;

	int mDebugFlags;
	/**
	 * Set by resizes and EGL starts, cleared by the GL thread under its monitor when it schedules
	 * surfaceChanged.
	 */
	boolean mSizeChanged = true;
	/**
	 * When true, each frame ends with glFinish before the buffer swap.
	 */
	boolean mSafeMode = false;
	private GestureDetector mDetector;
	private TrackballListener mTrackballListener;

	/**
	 * Null when the platform lacks the method; setStereoRenderingEnabled then only logs the
	 * failure.
	 */
	private Method setStereoViewMth;

	/**
	 * setRenderer fills in a 565-with-depth chooser if this is unset; it is read on every EGL
	 * start.
	 */
	EGLConfigChooser mConfigSelector;

	private GLThread mGLThread;

	public GLSurfaceView(Context context) {
		super(context);
		init();
	}

	public void setStereoRenderingEnabled(boolean val) {
		try {
			setStereoViewMth.invoke(this, val);
		} catch (Throwable ex) {
			Log.e(TAG, "Unable to invoke setStereoView " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	public GLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setGestureDetector(GestureDetector detector) {

		mDetector = detector;
	}

	public void setTrackballListener(TrackballListener listener) {
		mTrackballListener = listener;
	}

	/**
	 * The detector sees each event first; only events it does not consume reach SurfaceView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mDetector != null) {
			if (mDetector.onTouchEvent(e)) {
				return true;
			}
		}
		return super.onTouchEvent(e);
	}

	/**
	 * handle() gets no event, it only decides whether the event is consumed.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (mTrackballListener != null
				&& mTrackballListener.handle()) {
			return true;
		}

		return super.onTrackballEvent(event);
	}

	private void init() {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// RGB_565 matches the colour sizes SimpleConfigChooser asks EGL for.
		holder.setFormat(PixelFormat.RGB_565);
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);

		// optional platform method, looked up by reflection; absence is ignored
		try {
			setStereoViewMth = SurfaceView.class.getMethod("setStereoView", boolean.class);
			Log.d(TAG, "setStereoView method found: " + setStereoViewMth);
        } catch (Throwable ex) {
        }
	}

	public void setGLWrapper(GLWrapper glWrapper) {
		mGLWrapper = glWrapper;
	}

	public void setDebugFlags(int debugFlags) {
		mDebugFlags = debugFlags;
	}

	public int getDebugFlags() {
		return mDebugFlags;
	}

	public void setSafeModeEnabled(boolean safeMode) {
		mSafeMode = safeMode;
	}

	/**
	 * Starts the thread at once; a second call throws because a view owns exactly one thread.
	 */
	public void setRenderer(Renderer renderer) {
		if (mGLThread != null) {
			throw new IllegalStateException(
					"setRenderer has already been called for this instance.");
		}

		if (mConfigSelector == null) {
			mConfigSelector = new SimpleConfigChooser(true);
		}

		mGLThread = new GLThread(this, renderer);
		mGLThread.start();
	}

	public void setEGLConfigChooser(boolean needDepth) {
		mConfigSelector = new SimpleConfigChooser(needDepth);
	}

	public void setEGLConfigChooser(int redSize, int greenSize,
			int blueSize, int alphaSize, int depthSize, int stencilSize) {
		mConfigSelector = new ComponentSizeChooser(redSize,
				greenSize, blueSize, alphaSize, depthSize, stencilSize);
	}

	/**
	 * These forwarders need setRenderer first, because mGLThread is null until then.
	 */
	public void setRenderMode(int renderMode) {
		mGLThread.setRenderMode(renderMode);
	}

	public int getRenderMode() {
		return mGLThread.getRenderMode();
	}

	public void requestRender() {
		mGLThread.requestRender();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mGLThread.onSurfaceCreated();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mGLThread.onSurfaceDestroyed();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		mGLThread.onWindowResize(w, h);
	}

	/**
	 * Blocks until the GL thread has released EGL.
	 */
	public void onPause() {
		mGLThread.onPause();
	}

	public void onResume() {
		mGLThread.onResume();
	}

	public void queueEvent(Runnable r) {
		mGLThread.queueEvent(r);
	}

	/**
	 * Ends and joins the GL thread; since mGLThread stays set, setRenderer cannot start another
	 * one for this view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mGLThread.onDetachedFromWindow();
	}

	/**
	 * Synchronized on the class because every caller shares the one-element mValue; if the query
	 * fails, defaultValue is returned.
	 */
	static synchronized int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {

		return (egl.eglGetConfigAttrib(display, config, attribute, mValue)) ? mValue[0] : defaultValue;
	}

	static int counter = 0;

	/**
	 * Builds a log label with sizes joined without separators, e.g. r=5, g=6, b=5, a=0, d=16, s=0
	 * and caveat NONE give "RGB565 D16 S0 NR: <nrc> CAVEAT: NONE"; an unknown caveat leaves the
	 * last part empty.
	 */
	private static String formatConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {
		int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
		int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
		int b = findConfigAttrib(egl, display, config,	EGL10.EGL_BLUE_SIZE, 0);
		int a = findConfigAttrib(egl, display, config,	EGL10.EGL_ALPHA_SIZE, 0);
		int d = findConfigAttrib(egl, display, config,	EGL10.EGL_DEPTH_SIZE, 0);
		int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
		int nrc = findConfigAttrib(egl, display, config, EGL10.EGL_NATIVE_RENDERABLE, 0);
		int caveat = findConfigAttrib(egl, display, config, EGL10.EGL_CONFIG_CAVEAT, 0);
		String format = "";
		switch (caveat) {
		case EGL10.EGL_NONE:
			format = "CAVEAT: NONE";
			break;
		case EGL10.EGL_SLOW_CONFIG:
			format = "CAVEAT: SLOW_CONFIG";
			break;
		case EGL10.EGL_NON_CONFORMANT_CONFIG:
			format = "CAVEAT: NON_CONFORMAT";
			break;
		}

		return (a > 0) ? "RGBA"+r+g+b+a+" D"+d+" S"+s+" NR: "+nrc+" "+format : "RGB"+r+g+b+" D"+d+" S"+s+" NR: "+nrc+" "+format;
	}

	private static void printSurfaceFormat(int f) {
		 String res = "UNKNOWN";
		 if(f == PixelFormat.RGBA_8888) { res = "RGBA8888"; }
		 if(f == PixelFormat.RGBX_8888) { res = "RGBX8888"; }
		 if(f == PixelFormat.RGB_888) { res = "RGB888"; }
		 if(f == PixelFormat.RGB_565) { res = "RGB565"; }
		 if(f == PixelFormat.RGBA_5551) { res = "RGBA5551"; }
		 if(f == PixelFormat.RGBA_4444) { res = "RGBA4444"; }
		 if(f == PixelFormat.RGB_332) { res = "RGB332"; }

		 Log.d(TAG, "Surface changed, current format "+res);
	}

	// shared result buffer, guarded by the synchronized findConfigAttrib
	private static int[] mValue = new int[1];

	/**
	 * One permit, taken at the start of run and released only after finishEgl, so a second view's
	 * GLThread waits until the first lets go of EGL.
	 */
	static final Semaphore sEglSemaphore = new Semaphore(1);

	/**
	 * The callbacks of the GL thread, all called on it with the context current.
	 * waitForFrameSync follows each frame once its buffers are swapped.
	 */
	public interface Renderer {
		void surfaceCreated(GL10 gl);

		void surfaceChanged(GL10 gl, int width, int height);

		void drawFrame(GL10 gl);

		void waitForFrameSync();
	}

	/**
	 * Wraps each new GL interface, e.g. to trace its calls.
	 */
	public interface GLWrapper {
		GL wrap(GL gl);
	}

	/**
	 * Asked first about each trackball event; true consumes it.
	 */
	public interface TrackballListener {
		boolean handle();
	}

	public interface EGLConfigChooser {
		EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
	}

	/**
	 * The RGB_565 format that init asks of the surface holder, with a 16-bit depth buffer or none.
	 */
	static class SimpleConfigChooser extends ComponentSizeChooser {
		SimpleConfigChooser(boolean needDepth) {
			super(5, 6, 5, 0, needDepth ? 16 : 0, 0);
		}
	}

	/**
	 * Takes the first config with exactly these colour sizes and at least this depth and stencil,
	 * or else the first config that EGL offers.
	 */
	static class ComponentSizeChooser implements EGLConfigChooser {
		private final int[] mSizes;

		ComponentSizeChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
			mSizes = new int[] { redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize };
		}

		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			// EGL matches these sizes as minimums and may also return larger ones, hence the exact
			// colour check below.
			int[] spec = { EGL10.EGL_RED_SIZE, mSizes[0], EGL10.EGL_GREEN_SIZE, mSizes[1], EGL10.EGL_BLUE_SIZE, mSizes[2],
					EGL10.EGL_ALPHA_SIZE, mSizes[3], EGL10.EGL_DEPTH_SIZE, mSizes[4], EGL10.EGL_STENCIL_SIZE, mSizes[5],
					EGL10.EGL_NONE };
			int[] count = new int[1];
			// The first call, with no array, only counts the matches.
			egl.eglChooseConfig(display, spec, null, 0, count);
			if (count[0] <= 0) {
				throw new IllegalArgumentException("No EGL config matches " + java.util.Arrays.toString(mSizes));
			}
			EGLConfig[] configs = new EGLConfig[count[0]];
			egl.eglChooseConfig(display, spec, configs, configs.length, count);
			// If none has exactly these colour sizes, the first config EGL returned is used. E.g.
			// asking for 5,6,5,0 depth 16 with [8888 D24, 565 D16] returned: the first fails on
			// red 8, the second is chosen.
			EGLConfig chosen = configs[0];
			for (EGLConfig config : configs) {
				if (findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0) == mSizes[0]
						&& findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0) == mSizes[1]
						&& findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0) == mSizes[2]
						&& findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0) == mSizes[3]
						&& findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0) >= mSizes[4]
						&& findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0) >= mSizes[5]) {
					chosen = config;
					break;
				}
			}
			if (VERBOSE) {
				Log.d(TAG, "Chosen config " + formatConfig(egl, display, chosen));
			}
			return chosen;
		}
	}

	/**
	 * Owns the EGL display, context and surface, and calls the renderer. Queued events run
	 * first, in order, even while paused. Frames are drawn while resumed with a surface of
	 * non-zero size: continuously, or once per requestRender when dirty. Pausing or losing the
	 * surface releases the whole EGL context, so the renderer is told surfaceCreated again
	 * afterwards. Only one GL thread in the process holds EGL at a time.
	 */
	static final class GLThread extends Thread {
		private final GLSurfaceView mView;
		private final Renderer mRenderer;
		private final ArrayList<Runnable> mEvents = new ArrayList<Runnable>();
		/**
		 * All guarded by the thread's own monitor. mRequestRender starts true so the first frame
		 * draws even in dirty mode; mEglActive is true from startEgl until finishEgl.
		 */
		private boolean mDone, mPaused, mHasSurface, mRequestRender = true, mEglActive;
		/**
		 * Zero until surfaceChanged reports a size, which keeps the thread from drawing.
		 */
		private int mWidth, mHeight;
		private int mRenderMode = RENDERMODE_CONTINUOUSLY;

		private EGL10 mEgl;
		private EGLDisplay mEglDisplay;
		private EGLConfig mEglConfig;
		private EGLContext mEglContext;
		private EGLSurface mEglSurface;

		GLThread(GLSurfaceView view, Renderer renderer) {
			super("GLThread");
			mView = view;
			mRenderer = renderer;
		}

		@Override
		public void run() {
			try {
				// An interrupt while waiting for the permit ends the thread without touching EGL.
				sEglSemaphore.acquire();
			} catch (InterruptedException e) {
				return;
			}
			try {
				guardedRun();
			} catch (InterruptedException e) {
				// exit quietly
			} finally {
				// Runs even if the renderer throws, so EGL is torn down before the permit goes
				// back.
				synchronized (this) {
					finishEgl();
				}
				sEglSemaphore.release();
			}
		}

		private void guardedRun() throws InterruptedException {
			GL10 gl = null;
			while (true) {
				Runnable event = null;
				boolean created = false, sizeChanged = false;
				int w, h;
				// The next step is chosen under the monitor, while events and renderer calls run
				// outside it, so the UI thread's setters never wait for a frame to finish.
				synchronized (this) {
					while (true) {
						if (mDone) {
							return;
						}
						// Events come before drawing and run even while paused or without a
						// surface, so an event may find no current context.
						if (!mEvents.isEmpty()) {
							event = mEvents.remove(0);
							break;
						}
						// Releasing EGL here and then calling notifyAll is what wakes onPause and
						// onSurfaceDestroyed in awaitEglReleased.
						if (mEglActive && (mPaused || !mHasSurface)) {
							finishEgl();
							notifyAll();
						}
						// E.g. in dirty mode, once a frame has cleared mRequestRender the thread
						// waits here until requestRender, a resize or onResume sets it again.
						if (!mPaused && mHasSurface && mWidth > 0 && mHeight > 0
								&& (mRenderMode == RENDERMODE_CONTINUOUSLY || mRequestRender)) {
							break;
						}
						wait();
					}
					if (event == null) {
						if (!mEglActive) {
							gl = startEgl();
							created = true;
							// A fresh context also forces surfaceChanged, so the renderer sets up
							// its viewport again.
							mView.mSizeChanged = true;
						}
						sizeChanged = mView.mSizeChanged;
						mView.mSizeChanged = false;
						mRequestRender = false;
					}
					w = mWidth;
					h = mHeight;
				}
				if (event != null) {
					event.run();
					continue;
				}
				if (created) {
					mRenderer.surfaceCreated(gl);
				}
				if (sizeChanged) {
					mRenderer.surfaceChanged(gl, w, h);
				}
				mRenderer.drawFrame(gl);
				if (mView.mSafeMode) {
					gl.glFinish();
				}
				// Only a failed swap whose error is context lost tears EGL down; any other outcome
				// keeps the context for the next frame.
				boolean lost = !mEgl.eglSwapBuffers(mEglDisplay, mEglSurface)
						&& mEgl.eglGetError() == EGL11.EGL_CONTEXT_LOST;
				// Called after every swap, whether or not it succeeded.
				mRenderer.waitForFrameSync();
				if (lost) {
					synchronized (this) {
						// The next pass finds EGL inactive, restarts it and calls surfaceCreated
						// again.
						finishEgl();
					}
				}
			}
		}

		/**
		 * Creates the context and the window surface, makes them current and returns the GL,
		 * wrapped as the view asks.
		 */
		private GL10 startEgl() {
			mEgl = (EGL10) EGLContext.getEGL();
			mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			mEgl.eglInitialize(mEglDisplay, new int[2]);
			// The chooser is taken from the view on every start, not cached across restarts.
			mEglConfig = mView.mConfigSelector.chooseConfig(mEgl, mEglDisplay);
			mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, null);
			mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, mView.getHolder(), null);
			mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
			mEglActive = true;
			GL gl = mEglContext.getGL();
			// The view's wrapper is applied first, so GLDebugHelper wraps the wrapped GL.
			if (mView.mGLWrapper != null) {
				gl = mView.mGLWrapper.wrap(gl);
			}
			if ((mView.mDebugFlags & (DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS)) != 0) {
				gl = GLDebugHelper.wrap(gl,
						(mView.mDebugFlags & DEBUG_CHECK_GL_ERROR) != 0 ? GLDebugHelper.CONFIG_CHECK_GL_ERROR : 0,
						(mView.mDebugFlags & DEBUG_LOG_GL_CALLS) != 0 ? new OutputStreamWriter(System.out) : null);
			}
			return (GL10) gl;
		}

		/**
		 * Callers hold the thread's monitor. The context is unbound before the surface and context
		 * are destroyed, and the display is terminated too, so startEgl initializes it again.
		 */
		private void finishEgl() {
			if (mEglActive) {
				mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
				mEgl.eglDestroyContext(mEglDisplay, mEglContext);
				mEgl.eglTerminate(mEglDisplay);
				mEglActive = false;
			}
		}

		/**
		 * Waits until the thread has let go of EGL, or has ended.
		 */
		private void awaitEglReleased() {
			// Callers hold the monitor, and wait gives it up so the GL thread can reach finishEgl.
			// isAlive ends the wait once the thread has stopped, and an interrupt restores the
			// flag and returns early.
			while (mEglActive && isAlive()) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		synchronized void setRenderMode(int renderMode) {
			mRenderMode = renderMode;
			notifyAll();
		}

		synchronized int getRenderMode() {
			return mRenderMode;
		}

		synchronized void requestRender() {
			mRequestRender = true;
			notifyAll();
		}

		synchronized void onSurfaceCreated() {
			mHasSurface = true;
			notifyAll();
		}

		/**
		 * Returns once the thread no longer draws on the surface.
		 */
		synchronized void onSurfaceDestroyed() {
			mHasSurface = false;
			notifyAll();
			awaitEglReleased();
		}

		synchronized void onWindowResize(int w, int h) {
			mWidth = w;
			mHeight = h;
			// Makes the next frame call surfaceChanged with the new size, even in dirty mode.
			mView.mSizeChanged = true;
			mRequestRender = true;
			notifyAll();
		}

		/**
		 * Returns once the thread has released EGL.
		 */
		synchronized void onPause() {
			mPaused = true;
			notifyAll();
			awaitEglReleased();
		}

		synchronized void onResume() {
			mPaused = false;
			// Forces one frame, on which EGL is started again if the pause released it.
			mRequestRender = true;
			notifyAll();
		}

		synchronized void queueEvent(Runnable r) {
			// Events run in the order they were queued, each on the GL thread.
			mEvents.add(r);
			notifyAll();
		}

		/**
		 * Ends the thread and waits for it.
		 */
		void onDetachedFromWindow() {
			// mDone is set under the monitor, but the join happens outside it, because the GL
			// thread needs the monitor in run's finally block to finish EGL.
			synchronized (this) {
				mDone = true;
				notifyAll();
			}
			try {
				join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
