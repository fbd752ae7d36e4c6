/*
 * Menu-button click handler set by BindAdFreeButtonTask: marks the ad-free offer featured, then
 * opens the renderer's ad-free screen.
 */
package com.soltenia.speedx;

import android.view.View;

final class AdFreeButtonListener implements android.view.View.OnClickListener {
	final BindAdFreeButtonTask task;

	AdFreeButtonListener(BindAdFreeButtonTask task) {
		this.task = task;
	}

	@Override
	public void onClick(View v) {
		task.activity.setAdFreeFeatured(true);
		task.activity.renderer.openAdFreeScreen();
	}
}
