/*
 * When run, opens a CreateChallengeDialog set up as a rematch against the given opponent, with the
 * earlier challenge's id, difficulty and stake.
 */
package com.soltenia.speedx;

import com.openfeint.api.resource.User;
import com.soltenia.speedx.challenge.CreateChallengeDialog;

final class RematchTask implements Runnable {
	final GameActivity activity;
	final User opponent;
	final long challengeId;
	final int difficulty, stake;

	RematchTask(GameActivity a, User opponent, long challengeId, int difficulty, int stake) {
		activity = a;
		this.opponent = opponent;
		this.challengeId = challengeId;
		this.difficulty = difficulty;
		this.stake = stake;
	}

	@Override
	public void run() {
		CreateChallengeDialog dialog = new CreateChallengeDialog(activity);
		// The rematch values are set before show(), so they are in place when the dialog appears.
		dialog.setRematch(opponent, challengeId, difficulty, stake);
		dialog.show();
	}
}
