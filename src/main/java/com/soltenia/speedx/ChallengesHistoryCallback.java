package com.soltenia.speedx;

import org.json.JSONObject;

/**
 * Gets the server's answer to a player's challenge history (challenges_history), on the backend's worker thread.
 */
public interface ChallengesHistoryCallback extends FailureCallback {
	void onSuccess(JSONObject response);
}
