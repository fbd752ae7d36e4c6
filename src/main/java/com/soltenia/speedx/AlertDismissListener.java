/*
 * Resumes the main menu when the custom-settings alert is dismissed, unless the configure button
 * has already removed this listener.
 */
package com.soltenia.speedx;

import android.content.DialogInterface;

final class AlertDismissListener implements DialogInterface.OnDismissListener {
	final ShowCustomAlertRunnable parent;
	
	AlertDismissListener(ShowCustomAlertRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		parent.activity.renderer.getMainMenu().resume();
	}
	
}
