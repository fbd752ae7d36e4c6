package com.soltenia.speedx;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Starts fadeOut on view, then makes nextView visible before running fadeIn on it, so the second
 * animation is not played on a hidden view.
 */
final class FadeSwapRunnable implements Runnable {
	final Launcher launcher;
	final View view;
	final AlphaAnimation fadeOut;
	final View nextView;
	final AlphaAnimation fadeIn;
	FadeSwapRunnable(Launcher launcher, View view, AlphaAnimation fadeOut, View nextView, AlphaAnimation fadeIn) {
		this.launcher = launcher;
		this.view = view;
		this.fadeOut = fadeOut;
		this.nextView = nextView;
		this.fadeIn = fadeIn;
	}
	@Override
	public final void run() {
		view.startAnimation(fadeOut);
		nextView.setVisibility(View.VISIBLE);
		nextView.startAnimation(fadeIn);
	}
}
