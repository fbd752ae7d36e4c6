package com.soltenia.speedx.challenge;

/**
 * Runnable passed to Handler to turn fullscreen on if the dialog is still showing.
 */
final class DismissCheckRunnable implements Runnable {
	final GameDialog dialog;

	DismissCheckRunnable(GameDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		// Fullscreen is skipped if the dialog was dismissed within the 300 ms delay.
		if(dialog.isShowing()) {
			dialog.gameActivity.enterFullscreen();
		}
	}
}
