/*
 * When run, has the activity rebuilt through Activity.recreate().
 */
package com.soltenia.speedx;

final class RecreateRunnable implements Runnable {
	final GameActivity activity;

	RecreateRunnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.recreate();
	}
}
