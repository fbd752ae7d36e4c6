/*
 * Run on the UI thread by GameActivity.findChallenge, it opens the dialog listing open challenges.
 */
package com.soltenia.speedx;

import com.soltenia.speedx.challenge.OpenChallengesDialog;

final class FindChallengeTask implements Runnable {
	final GameActivity activity;

	FindChallengeTask(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		new OpenChallengesDialog(activity).show();
	}
}
