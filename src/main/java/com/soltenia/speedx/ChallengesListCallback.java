package com.soltenia.speedx;

import org.json.JSONObject;

/**
 * Gets the server's answer to a page of open challenges (challenges_list), on the backend's worker thread.
 */
public interface ChallengesListCallback extends FailureCallback {
	void onSuccess(JSONObject response);
}
