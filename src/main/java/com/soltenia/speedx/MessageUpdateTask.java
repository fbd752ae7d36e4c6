package com.soltenia.speedx;

import com.zeemote.zc.ui.ProcessingDialogState;

/**
 * Update message in dialog with progress. This task is passed down message
 * queue to get access to UI thread.
 */
final class MessageUpdateTask implements Runnable {

	final ProcessingDialog dialog;
	final ProcessingDialogState state;
	final String message;

	MessageUpdateTask(ProcessingDialog dialog, ProcessingDialogState state, String message) {
		this.dialog = dialog;
		this.state = state;
		this.message = message;
	}

	@Override
	public void run() {
		dialog.setMessage(message);
		// Reads dialog.state rather than this task's state, because ProcessingDoneTask may have
		// swapped the state the dialog tracks.
		dialog.setCancelable(dialog.state.canCancel());
	}

}
