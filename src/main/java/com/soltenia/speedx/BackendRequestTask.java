/*
 * Posts one backend call and routes the JSON reply by action. The request is tagged with the app's
 * package name before sending. A reply with an "error" key goes to the failure callback or to
 * GameActivity dialogs. Any other reply goes to a typed callback, a GameActivity helper or the
 * stored pouch, but only while the backend is not closed. Network, parse and cast failures all end
 * in one catch that reports through the same failure routes.
 */
package com.soltenia.speedx;

import android.content.Context;

import com.soltenia.speedx.gamedata.Pouch;
import com.soltenia.speedx.gamedata.Prefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * Runnable for sending an RPC to the backend, along with error handling.
 * 
 */
final class BackendRequestTask implements Runnable {
	/**
	 * The packageId put changes the caller's requestJson in place. A status other than 200 is
	 * thrown as IOException, so it takes the connection-error route rather than the error-dialog
	 * route.
	 */
	@Override
	public final void run() {
		try {
			requestJson.put("packageId", context.getPackageName());
			HttpResponse response = backend.httpClient.execute(new BackendPostRequest(backend, action.toString(), requestJson));
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				throw new IOException("Server error " + String.valueOf(response.getStatusLine()));
			}
			HttpEntity responseEntity = response.getEntity();
			// readLine drops line breaks, so the joined text is the body without newlines, which
			// JSONObject still parses. The finally closes the reader even when reading fails.
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseEntity.getContent(), "utf-8"));
			StringBuilder resultBuilder = new StringBuilder();
			String lineBuffer;
			try {
				while (null != (lineBuffer = reader.readLine())) {
					resultBuilder.append(lineBuffer);
				}
			} finally {
				reader.close();
			}
			JSONObject result = new JSONObject(resultBuilder.toString());
			
			// On an error, notify the listener or the game activity and bail out
			if (result.has("error")) {
				
				// A callback, when given, takes every server error and no dialog is shown. Without
				// one, only a GameActivity context gets a dialog.
				if (null != listener) {
					listener.onFailure();
					return;
				} else if (context instanceof GameActivity) {
					/*
					 * 1 - insufficient funds
					 * 4 - challenge already accepted
					 */
					JSONObject errorObject = result.getJSONObject("error");
					int errorCode = errorObject.getInt("code");
					switch (errorCode) {
					case 1:
						((GameActivity) context).showErrorDialog(
								context.getResources().getString(R.string.error_insufficient_funds));
						break;
					case 4:
						((GameActivity) context).showErrorDialog(
								context.getResources().getString(R.string.error_already_accepted));
						break;
					default:
						// Other codes show the generic dialog only when reportsFailure returns true.
						if (BackendLink.reportsFailure(action)) {
							((GameActivity) context).showErrorDialog(null);
						}
					}
				}
				return;
			}

			// The closed check and the dispatch both run under backend's monitor, so code that
			// sets closed while holding that monitor cannot do so midway through a dispatch.
			synchronized (backend) {
				if (!backend.closed) {
					switch (action) {
					// The casts assume the action's matching context or callback type. A mismatch
					// throws ClassCastException, which the catch below reports as a failure.
					case profile_login:
						((GameActivity) context).runOnUiThread(
								new PlayerCheckRunnable((GameActivity) context, result));
						break;
					case challenges_list:
						((ChallengesListCallback) listener).onSuccess(result);
						break;
					case challenges_history:
						((ChallengesHistoryCallback) listener).onSuccess(result);
						break;
					case challenge_finish:
						((ChallengeCallback) listener).onSuccess(result);
						break;
					case challenge_accept:
						BackendLink.processChallenge((GameActivity) context, result, false);
						break;
					case challenge_create:
						BackendLink.processChallenge((GameActivity) context, result, true);
						break;
					case profile_update_pouch:
						// The reply's pouch object is passed to sync on the pouch held by Prefs.
						Pouch pouchUpdate = new Pouch(result.getJSONObject("pouch"));
						Prefs.getPouch().sync(pouchUpdate);
						break;
					case profile_check_challenges_status:
						BackendLink.notifyResult((GameActivity) context, result);
						break;
					case profile_activate_appleads:
						// optBoolean yields false when "activate" is absent, so ads are left as
						// they are.
						if (result.optBoolean("activate")) {
							GameActivity.activateAds();
						}
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including JSON, cast or network errors, ends here. reportsFailure is
			// called before the GameActivity check, so it runs whatever the context type.
			e.printStackTrace();
			if (null != listener) {
				listener.onFailure();
			} else if (BackendLink.reportsFailure(action) && context instanceof GameActivity) {
				((GameActivity) context).showConnectionError();
			}
		}
	}
	
	/**
	 * Only stores its arguments. The callback may be null, which sends failures to the
	 * GameActivity routes instead.
	 */
	BackendRequestTask(BackendLink backendLink, JSONObject jsonObject, Context context, BackendLink.Action action,
			FailureCallback callback) {
		backend = backendLink;
		requestJson = jsonObject;
		this.context = context;
		this.action = action;
		listener = callback;
	}
	
	final BackendLink backend;
	final JSONObject requestJson;
	final Context context;
	final BackendLink.Action action;
	final FailureCallback listener;
	
}
