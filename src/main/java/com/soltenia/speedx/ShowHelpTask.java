/*
 * When run, opens a WebHelpDialog titled with the help menu string, starting at index.html.
 */
package com.soltenia.speedx;

import com.soltenia.speedx.challenge.WebHelpDialog;

final class ShowHelpTask implements Runnable {
	final GameActivity activity;

	ShowHelpTask(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		new WebHelpDialog(activity, activity.getString(R.string.menu_help), "index.html").show();
	}
}
