/*
 * When run, calls declineOpenFeint on the held activity.
 */
package com.soltenia.speedx;

final class DeclineOpenFeintTask implements Runnable {
	final GameActivity activity;

	DeclineOpenFeintTask(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.declineOpenFeint();
	}
}
