/*
 * When run, sets the OpenFeint achievement with the given id to full progression (100), passing no
 * result callback.
 */
package com.soltenia.speedx;

import com.openfeint.api.resource.Achievement;

final class UnlockAchievementTask implements Runnable {
	final String id;

	UnlockAchievementTask(String id) {
		this.id = id;
	}

	@Override
	public void run() {
		new Achievement(id).updateProgression(100f, null);
	}
}
