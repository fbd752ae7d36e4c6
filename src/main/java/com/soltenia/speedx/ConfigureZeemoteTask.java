/*
 * When run, calls onBackPressed on the activity's zeemoteFlow.
 */
package com.soltenia.speedx;

final class ConfigureZeemoteTask implements Runnable {
	final GameActivity activity;

	ConfigureZeemoteTask(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.zeemoteFlow.onBackPressed();
	}
}
