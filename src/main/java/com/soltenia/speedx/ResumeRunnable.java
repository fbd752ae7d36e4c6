package com.soltenia.speedx;

final class ResumeRunnable implements Runnable {
	final SpeedxRenderer renderer;
	ResumeRunnable(SpeedxRenderer r) {
		renderer = r;
	}

	@Override
	public void run() {
		// pauseStart stays set, so the next race frame shifts the timers by the paused span.
		renderer.state = GameState.IN_PROGRESS;
		renderer.activeMenu = null;
		renderer.surfaceView.setOnTouchListener(renderer.touchListener);
		renderer.activity.resumeGame();
	}
}
