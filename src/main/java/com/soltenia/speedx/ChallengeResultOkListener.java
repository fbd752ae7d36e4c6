/*
 * Returns the renderer to the menu with no delay when the result dialog's button is pressed,
 * whatever button index arrives.
 */
package com.soltenia.speedx;

import android.content.DialogInterface;

final class ChallengeResultOkListener implements DialogInterface.OnClickListener {
	final ChallengeResultDialogRunnable parent;

	ChallengeResultOkListener(ChallengeResultDialogRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.activity.renderer.exitToMenu(0);
	}
}
