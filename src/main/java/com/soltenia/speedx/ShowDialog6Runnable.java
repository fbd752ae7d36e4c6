package com.soltenia.speedx;

final class ShowDialog6Runnable implements Runnable {
	final GameActivity activity;

	ShowDialog6Runnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.showDialog(6);
	}
}
