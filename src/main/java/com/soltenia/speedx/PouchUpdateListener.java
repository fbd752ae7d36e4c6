/*
 * Forwards each pouch change to the backend, with both the old and the new pouch, but only once
 * the activity has a player id; otherwise the change is only logged. Refresh events are ignored.
 */
package com.soltenia.speedx;

import com.soltenia.speedx.gamedata.Pouch;
import com.soltenia.speedx.gamedata.PouchListener;

final class PouchUpdateListener implements PouchListener {
	final GameActivity activity;

	PouchUpdateListener(GameActivity a) {
		activity = a;
	}

	@Override
	public void onPouchChanged(Pouch orig, Pouch pouch) {
		String playerId = activity.playerId;
		System.out.println("Pouch updated -> " + pouch + " " + playerId);
		if (null != playerId) {
			System.out.println("Uploading");
			BackendLink.getInstance().updatePouch(activity, playerId, orig, pouch);
		}
	}

	@Override
	public void onRefresh() {
	}
}
