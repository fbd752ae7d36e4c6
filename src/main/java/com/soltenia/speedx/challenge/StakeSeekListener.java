/*
 * Refreshes the stake display on each seek bar change. During a rematch it also snaps user moves
 * below the earlier stake back to it.
 */
package com.soltenia.speedx.challenge;

import android.widget.SeekBar;

final class StakeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final CreateChallengeDialog dialog;

	StakeSeekListener(final CreateChallengeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		// nop
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		// nop
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		if (dialog.isRematch) {
			// Only user moves are checked. The setProgress below is not from the user, so its own
			// callback just refreshes. Example: with rematchStake 20, a drag to 5 credits resets
			// progress to 4.
			if (fromUser && dialog.getStakeValue() < dialog.rematchStake) {
				seekBar.setProgress(CreateChallengeDialog.stakeToProgress(dialog.rematchStake));
			}
		}

		dialog.refreshStakeDisplay();
	}
}
