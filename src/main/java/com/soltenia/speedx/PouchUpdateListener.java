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
		String alias = activity.playerId;
		System.out.println("Pouch updated -> " + pouch + " " + alias);
		if (null != alias) {
			System.out.println("Uploading");
			BackendLink.getInstance().updatePouch(activity, alias, orig, pouch);
		}
	}

	@Override
	public void onRefresh() {
	}
}
