/*
 * When run, asks the activity to show its DIALOG_SYNC dialog through showDialog.
 */
package com.soltenia.speedx;

final class ShowSyncDialogRunnable implements Runnable {
	final GameActivity activity;

	ShowSyncDialogRunnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.showDialog(GameActivity.DIALOG_SYNC);
	}
}
