package com.soltenia.speedx;

import com.soltenia.speedx.gamedata.Difficulty;
import com.soltenia.speedx.gamedata.Pouch;
import com.soltenia.speedx.gamedata.Prefs;
import com.soltenia.speedx.gamedata.SeededRaceConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's answer to a created or accepted challenge into the seeded race, on the UI
 * thread. The activity keeps the challenge's id for the result.
 */
final class StartChallengeRunnable implements Runnable {

	/* Difficulty indices as the challenge dialogs and the server use them */
	static final Difficulty[] DIFFICULTIES = {
		Difficulty.CASUAL, Difficulty.EASY, Difficulty.NORMAL, Difficulty.HARD, Difficulty.PURE
	};

	final JSONObject data;
	final GameActivity activity;
	final boolean created;

	StartChallengeRunnable(JSONObject data, GameActivity activity, boolean created) {
		this.data = data;
		this.activity = activity;
		this.created = created;
	}

	@Override
	public void run() {
		try {
			JSONObject challenge = data.getJSONObject("challenge");
			if (data.has("pouch")) {
				Prefs.getPouch().sync(new Pouch(data.getJSONObject("pouch")));
			}
			activity.challengeId = challenge.getLong("id");
			activity.challengeCreated = created;
			new ApplySeededRaceRunnable(activity, new SeededRaceConfig(DIFFICULTIES[challenge.getInt("difficulty")], true,
					System.currentTimeMillis(), challenge.getLong("seed")), challenge.getInt("stake")).run();
		} catch (JSONException e) {
			activity.showErrorDialog(null);
		}
	}
}
