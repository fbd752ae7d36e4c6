package com.soltenia.speedx;

final class ResumeRunnable implements Runnable {
	final GameActivity activity;
	ResumeRunnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.resumeGame();
	}
}
