package com.soltenia.speedx;

import android.view.View;

final class MedvertiseAdRunnable implements Runnable {
	final GameActivity activity;

	MedvertiseAdRunnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		View v = SharedStateHolder.instance.takeAdView(new MedvertiseAdClickListener(this));
		activity.updateMenuAd(v);
	}
}
