package com.soltenia.speedx.challenge;

import android.view.View;

/**
 * Listens for user clicking on the X button.
 */
final class CloseClickListener implements View.OnClickListener {
	final GameDialog dialog;
	
	CloseClickListener(GameDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		// Cancels rather than dismisses, so any cancel listener runs.
		dialog.cancel();
	}
}
