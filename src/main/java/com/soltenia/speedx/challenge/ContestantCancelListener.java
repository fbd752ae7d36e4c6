/*
 * Puts the create dialog back into open-challenge mode when the friend picker is cancelled, which
 * also drops any picked opponent.
 */
package com.soltenia.speedx.challenge;

import android.content.DialogInterface;

final class ContestantCancelListener implements DialogInterface.OnCancelListener {
	final CreateChallengeDialog dialog;

	ContestantCancelListener(final CreateChallengeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCancel(final DialogInterface di) {
		dialog.resetToCreateMode();
	}
}
