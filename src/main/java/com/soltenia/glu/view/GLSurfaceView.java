package com.soltenia.glu.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * SurfaceView that passes its surface callbacks, pause/resume and queued events to a GLThread.
 * Every method that forwards to mGLThread needs setRenderer to have run first, or it throws
 * NullPointerException.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	public final static int RENDERMODE_WHEN_DIRTY = 0;
	public final static int RENDERMODE_CONTINUOUSLY = 1;

	public static final int DEBUG_CHECK_GL_ERROR = 1;
	public static final int DEBUG_LOG_GL_CALLS = 2;

	private static final String TAG = "GLView";
	private static final boolean VERBOSE = false;

	private static final boolean PROFILING = false;

	GLWrapper mGLWrapper;

	int mDebugFlags;
	boolean mSizeChanged = true;
	boolean mSafeMode = false;
	private GestureDetector mDetector;
	private TrackballListener mTrackballListener;

	private Method setStereoViewMth;

	EGLConfigChooser mConfigSelector;

	private GLThread mGLThread;

	public GLSurfaceView(Context context) {
		super(context);
		init();
	}

	/**
	 * If the lookup in init found nothing, setStereoViewMth is null and invoke throws. That error,
	 * like any other failure here, is only logged.
	 */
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
	 * The gesture detector sees touches first. When it consumes one, default SurfaceView handling
	 * is skipped.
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

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// The listener is asked without the event itself, so it cannot tell one trackball motion
		// from another.
		if (mTrackballListener != null
				&& mTrackballListener.handle()) {
			return true;
		}

		return super.onTrackballEvent(event);
	}

	private void init() {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// The surface holder is asked for 16-bit RGB_565 rather than the platform default.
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
	 * Allowed once per view; a second call throws. A default chooser that needs depth is filled in
	 * only if no setEGLConfigChooser call came first.
	 */
	public void setRenderer(Renderer renderer) {
		if (mGLThread != null) {
			throw new IllegalStateException(
					"setRenderer has already been called for this instance.");
		}

		// A later setEGLConfigChooser call replaces mConfigSelector but does not restart the
		// thread.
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

	public void onPause() {
		mGLThread.onPause();
	}

	public void onResume() {
		mGLThread.onResume();
	}

	public void queueEvent(Runnable r) {
		mGLThread.queueEvent(r);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mGLThread.onDetachedFromWindow();
	}

	/**
	 * Returns defaultValue when the attribute query fails. It is static synchronized because every
	 * call writes the one shared mValue slot.
	 */
	static synchronized int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {

		return (egl.eglGetConfigAttrib(display, config, attribute, mValue)) ? mValue[0] : defaultValue;
	}

	static int counter = 0;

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

		// Sizes are joined with no separator. For example, r=5, g=6, b=5, a=0, d=16, s=0 with no
		// caveat gives "RGB565 D16 S0 NR: 0 CAVEAT: NONE". A caveat outside the three cases leaves
		// the tail empty.
		String result = (a > 0) ? "RGBA"+r+g+b+a+" D"+d+" S"+s+" NR: "+nrc+" "+format : "RGB"+r+g+b+" D"+d+" S"+s+" NR: "+nrc+" "+format;

		return result;
	}

	/**
	 * Only logs. A format outside the listed constants is reported as UNKNOWN.
	 */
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
	 * One permit, shared by every view in the process.
	 */
	static final Semaphore sEglSemaphore = new Semaphore(1);
}
