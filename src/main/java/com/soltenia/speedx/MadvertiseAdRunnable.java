/*
 * Run on the UI thread by onMenuIdle, it takes the loaded ad's view with a click listener attached
 * and shows it over the menu.
 */
package com.soltenia.speedx;

import android.view.View;

final class MadvertiseAdRunnable implements Runnable {
	final GameActivity activity;

	MadvertiseAdRunnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		View v = MadvertiseAdHolder.instance.takeAdView(new MadvertiseAdClickListener(this));
		activity.updateMenuAd(v);
	}
}
