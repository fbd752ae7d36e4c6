/*
 * When the menu's featured ad is tapped, records a tapjoy click, opens the featured ad and
 * switches the GL view to continuous rendering.
 */
package com.soltenia.speedx;

import android.opengl.GLSurfaceView;
import android.view.View;

final class TapjoyAdClickListener implements android.view.View.OnClickListener {
	final TapjoyAdRunnable parent;

	TapjoyAdClickListener(TapjoyAdRunnable task) {
		this.parent = task;
	}
	
	@Override
	public void onClick(View v) {
		parent.activity.trackAdClick("tapjoy");
		FeaturedAdHolder.instance.open(parent.activity);
		parent.activity.glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
}
