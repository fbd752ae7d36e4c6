/*
 * When run, asks the activity's zeemoteFlow to connect.
 */
package com.soltenia.speedx;

final class ConnectZeemoteTask implements Runnable {
	final GameActivity activity;

	ConnectZeemoteTask(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.zeemoteFlow.connect();
	}
}
