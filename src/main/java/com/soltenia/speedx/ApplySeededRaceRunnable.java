/*
 * Holds a seeded race config and its stake so that GameActivity.applySeededRace runs with both
 * whenever this runnable is run.
 */
package com.soltenia.speedx;

import com.soltenia.speedx.gamedata.SeededRaceConfig;

final class ApplySeededRaceRunnable implements Runnable {
	final GameActivity activity;
	final SeededRaceConfig config;
	final int stake;

	ApplySeededRaceRunnable(GameActivity a, SeededRaceConfig config, int stake) {
		activity = a;
		this.config = config;
		this.stake = stake;
	}

	@Override
	public void run() {
		activity.applySeededRace(config, stake);
	}
}
