/*
 * On a tap, turns off the activity's ad-free featured flag and starts the fade-out animation on
 * the view.
 */
package com.soltenia.speedx;

import android.view.View;
import android.view.animation.AlphaAnimation;

final class FadeOutClickListener implements android.view.View.OnClickListener {
	final GameActivity activity;
	final View view;
	final AlphaAnimation animation;

	FadeOutClickListener(GameActivity activity, View view, AlphaAnimation fadeOut) {
		this.activity = activity;
		this.view = view;
		this.animation = fadeOut;
	}

	@Override
	public void onClick(View v) {
		activity.setAdFreeFeatured(false);
		// Clearing the listener first means further taps during or after the fade do nothing.
		view.setOnClickListener(null);
		view.startAnimation(animation);
	}
}
