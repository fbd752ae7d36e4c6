/*
 * Shows a new create-challenge dialog each time it runs; clearRematch is called before show, so it
 * applies before the dialog appears.
 */
package com.soltenia.speedx;

import com.soltenia.speedx.challenge.CreateChallengeDialog;

final class CreateChallengeTask implements Runnable {
	final GameActivity activity;

	CreateChallengeTask(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		CreateChallengeDialog dialog = new CreateChallengeDialog(activity);
		dialog.clearRematch();
		dialog.show();
	}
}
