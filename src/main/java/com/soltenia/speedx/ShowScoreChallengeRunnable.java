/*
 * Shows the score challenge dialog with an opponent's time, rank and score, and does nothing once
 * the activity has finished.
 */
package com.soltenia.speedx;

import com.openfeint.api.resource.User;

final class ShowScoreChallengeRunnable implements Runnable { 
	final GameActivity activity;
	final User user;
	final long time;
	final int rank, score;
	
	ShowScoreChallengeRunnable(GameActivity a, final User opponent, final long time, final int rank, final int score) {
		activity = a;
		this.user = opponent;
		this.time = time;
		this.rank = rank;
		this.score = score;
	}
	
	@Override
	public void run() {
		if (activity.finished) {
			return;
		}
		// While another dialog is open, the runnable passes itself to postponeUntilDialogClosed
		// with its data intact instead of stacking a second dialog.
		if(activity.dialogShowing) {
			activity.postponeUntilDialogClosed(this);
		} else {
			activity.scoreChallengeDialog.setChallenge(user, time, rank, score);
			activity.scoreChallengeDialog.show();
		}
	}
}
