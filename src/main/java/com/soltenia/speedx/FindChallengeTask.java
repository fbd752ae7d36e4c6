package com.soltenia.speedx;

import com.soltenia.speedx.challenge.ChallengesActivity;

final class FindChallengeTask implements Runnable {
	final GameActivity activity;

	FindChallengeTask(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		new ChallengesActivity(activity).show();
	}
}
