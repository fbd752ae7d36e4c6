/*
 * Shows the challenge result in a message dialog with the challenges icon and title; its button
 * returns to the menu through ChallengeResultOkListener.
 */
package com.soltenia.speedx;

import com.soltenia.speedx.challenge.MessageDialog;

final class ChallengeResultDialogRunnable implements Runnable {
	final GameActivity activity;
	final CharSequence message;

	ChallengeResultDialogRunnable(GameActivity a, CharSequence message) {
		this.activity = a;
		this.message = message;
	}

	@Override
	public void run() {
		MessageDialog md = new MessageDialog(activity, Integer.valueOf(R.drawable.ic_challenges_dlg), activity.getString(R.string.title_challenge_result),
		        message, new ChallengeResultOkListener(this));
		md.show();
	}
}
