/*
 * Shows the activity's ad view when run; it is the counterpart of HideAdRunnable.
 */
package com.soltenia.speedx;

final class ShowAdRunnable implements Runnable {
	final GameActivity activity;
	
	ShowAdRunnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.adView.show();
	}
}
