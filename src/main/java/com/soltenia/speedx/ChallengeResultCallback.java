/*
 * Handles the server's answer to a challenge request. It marks the request finished on the
 * activity and turns the result into a tie, win or lose message for showChallengeResult.
 */
package com.soltenia.speedx;

import android.text.Html;

import com.soltenia.speedx.gamedata.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

final class ChallengeResultCallback implements ChallengeCallback {
	final GameActivity activity;
	final int stake;

	ChallengeResultCallback(GameActivity a, int stake) {
		this.activity = a;
		this.stake = stake;
	}

	@Override
	public void onFailure() {
		// On failure, and also on a malformed response, the renderer returns to the menu with
		// exitToMenu(750) and the error task is posted to the UI thread.
		activity.renderer.exitToMenu(750);
		activity.challengeRequestFinished();
		activity.runOnUiThread(activity.challengeErrorTask);
	}

	@Override
	public void onSuccess(JSONObject response) {
		activity.challengeRequestFinished();
		JSONObject challenge;
		try {
			challenge = response.getJSONObject("challenge");
			int contestantResult = challenge.getInt("contestantResult");
			int contenderResult = challenge.getInt("contenderResult");

			int stakeVal = challenge.getInt("stake");
			String contenderName = challenge.getString("contenderAlias");
			final CharSequence msg;
			if (contestantResult == contenderResult) {
				// The tie message uses the stake passed to the constructor, while the lose message
				// uses the stake from the response.
				msg = Html.fromHtml(activity.getString(R.string.challenge_result_tie, stake, contenderName));
			} else if (contestantResult > contenderResult) {
				// On a win the full prize is credited, but the message shows the net gain: a prize
				// of 200 with a stake of 100 adds 200 credits and reports 100.
				int credits = response.getInt("prize");
				Prefs.getPouch().addCredits(credits);
				final int prize = credits - stakeVal;
				msg = Html.fromHtml(activity.getString(R.string.challenge_result_win, contenderName, prize));
			} else {
				msg = Html.fromHtml(activity.getString(R.string.challenge_result_lose, contenderName, stakeVal));
			}
			activity.showChallengeResult(msg);
		} catch (JSONException e) {
			activity.renderer.exitToMenu(750);
			activity.runOnUiThread(activity.challengeErrorTask);
		}
	}
}
