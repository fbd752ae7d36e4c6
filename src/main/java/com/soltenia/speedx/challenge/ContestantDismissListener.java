/*
 * Copies the friend picker's selection into the create dialog when the picker closes. With no
 * pick, the create dialog falls back to open-challenge mode. Otherwise the direct-challenge radio
 * button is relabelled with the friend's name.
 */
package com.soltenia.speedx.challenge;

import android.content.DialogInterface;
import android.widget.RadioButton;

import com.soltenia.speedx.R;

final class ContestantDismissListener implements DialogInterface.OnDismissListener {
	final CreateChallengeDialog dialog;

	ContestantDismissListener(final CreateChallengeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onDismiss(final DialogInterface di) {
		// Overwrites any earlier opponent; a picker closed without a tap yields null here.
		dialog.opponent = dialog.contestantDialog.selectedUser;

		if (dialog.opponent == null) {
			dialog.resetToCreateMode();
		} else {
			final String title = dialog.gameActivity.getResources().getString(
					R.string.create_challenge_mode_direct_with_name, dialog.opponent.name);
			((RadioButton) dialog.findViewById(R.id.radio1)).setText(title);
		}
	}
}
