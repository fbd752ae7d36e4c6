package com.soltenia.speedx;

import com.soltenia.speedx.gamedata.SeededRaceConfig;

/**
 * Runs on the GL thread: the challenge's race starts from the main menu.
 */
final class SeededRaceRunnable implements Runnable {
	final GameActivity activity;
	final SeededRaceConfig config;

	SeededRaceRunnable(GameActivity a, SeededRaceConfig config) {
		activity = a;
		this.config = config;
	}

	@Override
	public void run() {
		activity.renderer.setRaceConfig(config);
		activity.renderer.getMainMenu().startFadeOut();
	}
}
