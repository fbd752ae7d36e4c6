/*
 * Each run builds and shows a new challenge history dialog for the activity.
 */
package com.soltenia.speedx;

import com.soltenia.speedx.challenge.ChallengesHistoryDialog;

final class ChallengesHistoryTask implements Runnable {
	final GameActivity activity;

	ChallengesHistoryTask(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		new ChallengesHistoryDialog(activity).show();
	}
}
