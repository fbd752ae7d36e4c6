/*
 * When run, dismisses the activity's disconnect notice if one exists.
 */
package com.soltenia.speedx;

final class DismissWaitDialogRunnable implements Runnable {
	final GameActivity activity;

	DismissWaitDialogRunnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		// With no notice set, the run does nothing.
		if (null != activity.disconnectNotice) {
			activity.disconnectNotice.dismiss();
		}
	}
}
