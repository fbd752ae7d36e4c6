/*
 * Handles the button presses of the custom-settings alert built by ShowCustomAlertRunnable.
 */
package com.soltenia.speedx;

import android.app.Dialog;
import android.content.DialogInterface;

final class AlertConfigureClickListener implements DialogInterface.OnClickListener {
	final ShowCustomAlertRunnable parent;
	
	AlertConfigureClickListener(ShowCustomAlertRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dismiss listener is removed first, so dismissing the dialog opens custom settings
		// without also resuming the main menu.
		if (DialogInterface.BUTTON_POSITIVE == which) {
			((Dialog)dialog).setOnDismissListener(null);
			parent.activity.showCustomSettings();	
		}
	}
}
