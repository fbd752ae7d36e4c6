/*
 * Runs the given task directly, on the thread that delivers the event, each time the dialog is
 * dismissed.
 */
package com.soltenia.speedx;

import android.content.DialogInterface;

final class RunOnDismissListener implements DialogInterface.OnDismissListener {
	final GameActivity activity;
	final Runnable task;

	RunOnDismissListener(GameActivity a, Runnable task) {
		this.activity = a;
		this.task = task;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		task.run();
	}
}
