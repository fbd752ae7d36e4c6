/*
 * Takes the featured ad view, wired to a TapjoyAdClickListener, and installs it in the activity's
 * menu.
 */
package com.soltenia.speedx;

import android.view.View;

final class TapjoyAdRunnable implements Runnable {
	final GameActivity activity;
	
	TapjoyAdRunnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		View v = FeaturedAdHolder.instance.takeView(new TapjoyAdClickListener(this));
		activity.updateMenuAd(v);
	}

}
