package com.soltenia.speedx;

import android.view.View;

final class MenuButtonListener implements android.view.View.OnClickListener {
	final AdClickBinderTask task;

	MenuButtonListener(AdClickBinderTask task) {
		this.task = task;
	}

	@Override
	public void onClick(View v) {
		task.activity.setAdFreeFeatured(true);
		task.activity.renderer.openAdFreeScreen();
	}
}
