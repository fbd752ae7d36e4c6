package com.soltenia.speedx;

/**
 * Ends the fullscreen ad's splash once its time is up: the renderer fades it on the GL thread.
 */
final class SplashFadeRunnable implements Runnable {
	final GameActivity activity;

	SplashFadeRunnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.glView.queueEvent(new FadeRunnable(activity.renderer));
	}
}
