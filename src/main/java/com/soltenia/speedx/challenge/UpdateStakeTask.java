/*
 * Refreshes the create dialog's stake display; posted to the UI thread on pouch updates.
 */
package com.soltenia.speedx.challenge;

final class UpdateStakeTask implements Runnable {
	final CreateChallengeDialog dialog;

	UpdateStakeTask(final CreateChallengeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.refreshStakeDisplay();
	}
}
