/*
 * When run, opens a ShopDialog on the activity; each run builds a new dialog.
 */
package com.soltenia.speedx;

import com.soltenia.speedx.challenge.ShopDialog;

final class ShowUpgradesTask implements Runnable {
	final GameActivity activity;

	ShowUpgradesTask(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		new ShopDialog(activity).show();
	}
}
