package com.soltenia.speedx;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Starts fadeIn on view, then makes nextView visible before running fadeOut on it, so the second
 * animation is not played on a hidden view.
 */
final class FadeSwapRunnable implements Runnable {
	final Launcher launcher;
	final View view;
	final AlphaAnimation fadeIn;
	final View nextView;
	final AlphaAnimation fadeOut;
	FadeSwapRunnable(Launcher launcher, View view, AlphaAnimation fadeIn, View nextView, AlphaAnimation fadeOut) {
		this.launcher = launcher;
		this.view = view;
		this.fadeIn = fadeIn;
		this.nextView = nextView;
		this.fadeOut = fadeOut;
	}
	@Override
	public final void run() {
		view.startAnimation(fadeIn);
		nextView.setVisibility(View.VISIBLE);
		nextView.startAnimation(fadeOut);
	}
}
