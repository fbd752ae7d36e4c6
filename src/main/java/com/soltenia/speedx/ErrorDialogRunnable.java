/*
 * Shows a message dialog with the error title and the text given at construction; because it
 * creates a dialog, it has to run on the UI thread.
 */
package com.soltenia.speedx;

import com.soltenia.speedx.challenge.MessageDialog;

final class ErrorDialogRunnable implements Runnable {
	final GameActivity activity;
	final String message;
	
	ErrorDialogRunnable(GameActivity a, String msg) {
		this.activity = a;
		this.message = msg;
	}

	@Override
	public void run() {
		MessageDialog md = new MessageDialog(activity, activity.getString(R.string.title_error), message);
		md.show();
	}
}
