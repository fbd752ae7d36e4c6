/*
 * Shows the custom-mode info alert with configure and close buttons, unless the activity has
 * already finished.
 */
package com.soltenia.speedx;

import android.text.Html;

import com.soltenia.speedx.challenge.GameDialog;
import com.soltenia.speedx.challenge.MessageDialog;

final class ShowCustomAlertRunnable implements Runnable {
	final GameActivity activity;

	ShowCustomAlertRunnable(GameActivity a) {
		activity = a;
	}
	
	@Override
	public void run() {
		if (activity.finished) {
			return;
		}
		GameDialog md = new MessageDialog(
				activity,
				activity.getString(R.string.custom_title), 
				Html.fromHtml(activity.getString(R.string.custom_info)),
				activity.getString(R.string.alert_button_configure),
				activity.getString(R.string.alert_button_close),
				new AlertConfigureClickListener(this));
		md.setCancelable(true);
		md.setCloseButtonEnabled(true);
		// Closing, cancelling or pressing close resumes the main menu through
		// AlertDismissListener; the configure button removes that listener first and opens custom
		// settings instead.
		md.setOnDismissListener(new AlertDismissListener(this));
		md.show();
	}
}
