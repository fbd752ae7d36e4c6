/*
 * When run, calls fade on the held SpeedxRenderer.
 */
package com.soltenia.speedx;

final class FadeRunnable implements Runnable {
	final SpeedxRenderer renderer;

	FadeRunnable(SpeedxRenderer r) {
		renderer = r;
	}

	@Override
	public void run() {
		renderer.fade();
	}
}
