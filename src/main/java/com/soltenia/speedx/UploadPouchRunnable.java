package com.soltenia.speedx;

import com.soltenia.speedx.gamedata.SeededRaceConfig;

final class UploadPouchRunnable implements Runnable {
	final GameActivity activity;
	final SeededRaceConfig pouchHolder;
	final int value;

	UploadPouchRunnable(GameActivity a, SeededRaceConfig pouchHolder, int value) {
		activity = a;
		this.pouchHolder = pouchHolder;
		this.value = value;
	}

	@Override
	public void run() {
		activity.applySeededRace(pouchHolder, value);
	}
}
