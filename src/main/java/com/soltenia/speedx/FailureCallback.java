package com.soltenia.speedx;

/**
 * Told when a backend request fails: no answer, a bad answer, or an error from the server.
 */
public interface FailureCallback {
	void onFailure();
}
