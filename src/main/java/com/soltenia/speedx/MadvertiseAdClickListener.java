/*
 * Handles a tap on the ad placed over the menu: it logs the click under the "medvertise" label,
 * opens the ad's click url and switches the GL view to continuous rendering.
 */
package com.soltenia.speedx;

import android.opengl.GLSurfaceView;
import android.view.View;

final class MadvertiseAdClickListener implements android.view.View.OnClickListener {
	final MadvertiseAdRunnable parent;

	MadvertiseAdClickListener(MadvertiseAdRunnable madvertiseAdRunnable) {
		this.parent = madvertiseAdRunnable;
	}
	
	@Override
	public void onClick(View v) {
		parent.activity.trackAdClick("medvertise");
		MadvertiseAdHolder.instance.openClickUrl(parent.activity);
		parent.activity.glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
}
