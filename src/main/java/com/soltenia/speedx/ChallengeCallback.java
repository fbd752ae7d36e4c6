package com.soltenia.speedx;

import org.json.JSONObject;

/**
 * Gets the server's answer to a finished challenge with both results (challenge_finish), on the
 * backend's worker thread.
 */
public interface ChallengeCallback extends FailureCallback {
	void onSuccess(JSONObject response);
}
