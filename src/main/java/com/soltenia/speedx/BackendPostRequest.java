package com.soltenia.speedx;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Posts one action's JSON body to the game server, at the server's address followed by the
 * action's name.
 */
final class BackendPostRequest extends HttpPost {

	/**
	 * The game server's address, a setting: the system property speedx.backend, which runs and
	 * tests point at the stand-in server on this machine.
	 */
	static String serverUrl() {
		return System.getProperty("speedx.backend", "http://127.0.0.1:8642/");
	}

	BackendPostRequest(BackendLink link, String action, JSONObject body) throws UnsupportedEncodingException {
		super(serverUrl() + action);
		StringEntity entity = new StringEntity(body.toString(), "UTF-8");
		entity.setContentType("application/json; charset=utf-8");
		setEntity(entity);
	}
}
