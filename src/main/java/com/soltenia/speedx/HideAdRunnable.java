/*
 * Hides the activity's ad view when run; it is the counterpart of ShowAdRunnable.
 */
package com.soltenia.speedx;

final class HideAdRunnable implements Runnable {
	final GameActivity activity;

	HideAdRunnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.adView.hide();
	}
}
