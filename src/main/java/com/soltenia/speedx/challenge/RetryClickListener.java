/*
 * Retry handler for the friend picker; it reruns refreshFriends, which resets the list and shows
 * progress again.
 */
package com.soltenia.speedx.challenge;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
	final ChooseContestantDialog dialog;

	RetryClickListener(final ChooseContestantDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.refreshFriends();
	}
}
