/*
 * When run, asks the activity to show its DIALOG_DISCONNECTED dialog through showDialog.
 */
package com.soltenia.speedx;

final class ShowDisconnectedDialogRunnable implements Runnable {
	final GameActivity activity;

	ShowDisconnectedDialogRunnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.showDialog(GameActivity.DIALOG_DISCONNECTED);
	}
}
