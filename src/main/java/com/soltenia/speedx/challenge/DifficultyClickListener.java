/*
 * Makes diffBar a single choice: a tap disables the tapped button and enables all others, so the
 * disabled button is the chosen difficulty. Taps do nothing during a rematch, where onStart fixes
 * the difficulty.
 */
package com.soltenia.speedx.challenge;

import android.view.View;
import android.view.ViewGroup;

final class DifficultyClickListener implements View.OnClickListener {
	final CreateChallengeDialog dialog;
	final ViewGroup diffBar;

	DifficultyClickListener(final CreateChallengeDialog dialog, final ViewGroup diffBar) {
		this.dialog = dialog;
		this.diffBar = diffBar;
	}

	@Override
	public void onClick(final View v) {
		if (!dialog.isRematch) {
			final int n = diffBar.getChildCount();
			for (int i = 0; i < n; ++i) {
				final View child = diffBar.getChildAt(i);
				child.setEnabled(child != v);
			}
		}
	}
}
