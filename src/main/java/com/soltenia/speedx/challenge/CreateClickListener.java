/*
 * Handles the action button. With enough credits, it closes the dialog and starts a rematch or a
 * new challenge at the chosen difficulty and stake; otherwise it opens the store. The level is the
 * index of the first disabled button in diffBar, which is how the dialog marks the chosen
 * difficulty.
 */
package com.soltenia.speedx.challenge;

import android.view.View;
import android.view.ViewGroup;

import com.soltenia.speedx.gamedata.Prefs;

final class CreateClickListener implements View.OnClickListener {
	final CreateChallengeDialog dialog;
	final ViewGroup diffBar;

	CreateClickListener(final CreateChallengeDialog dialog, final ViewGroup diffBar) {
		this.dialog = dialog;
		this.diffBar = diffBar;
	}

	@Override
	public void onClick(final View v) {
		final int stake = dialog.getStakeValue();
		// Rechecked at click time, so a balance change since the last display refresh is
		// respected.
		final boolean canAfford = stake <= Prefs.getPouch().getBalance();

		if (canAfford) {
			dialog.dismiss();
			final int n = diffBar.getChildCount();
			// Stays 0 if no button is disabled.
			int level = 0;

			for (int i = 0; i < n; ++i) {
				if (!diffBar.getChildAt(i).isEnabled()) {
					level = i;
					break;
				}
			}

			if (dialog.isRematch) {
				dialog.gameActivity.startRematch(dialog.opponent, dialog.challengeId, level, stake);
			} else {
				// opponent is null when no friend was picked.
				dialog.gameActivity.createChallenge(dialog.opponent, level, stake);
			}
		} else {
			dialog.gameActivity.openStore(false);
		}
	}
}
