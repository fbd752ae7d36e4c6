package com.soltenia.speedx;

import android.opengl.GLSurfaceView;
import android.view.View;

final class MedvertiseAdClickListener implements android.view.View.OnClickListener {
	final MedvertiseAdRunnable parent;

	MedvertiseAdClickListener(MedvertiseAdRunnable medvertiseAdRunnable) {
		this.parent = medvertiseAdRunnable;
	}
	
	@Override
	public void onClick(View v) {
		parent.activity.trackAdClick("medvertise");
		SharedStateHolder.instance.openClickUrl(parent.activity);
		parent.activity.glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
}
