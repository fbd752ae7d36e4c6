package com.soltenia.speedx;

final class ShowDialog9Runnable implements Runnable {
	final GameActivity activity;

	ShowDialog9Runnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.showDialog(9);
	}
}
