/*
 * Disconnects the activity's controller; an IOException from the disconnect is silently discarded.
 */
package com.soltenia.speedx;

import java.io.IOException;

final class DisconnectRunnable implements Runnable {
	final GameActivity activity;
	
	DisconnectRunnable(GameActivity a) {
		activity = a;
	}
	
	@Override
	public void run() {
		try {
			activity.controller.disconnect();
		} catch (IOException e) {
		}
	}
}
