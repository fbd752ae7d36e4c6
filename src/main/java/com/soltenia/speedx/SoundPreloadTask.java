/*
 * Loads the game's twelve sound effects into the shared SoundManager on the AsyncTask background
 * thread, which keeps the loading work off the UI thread. The task uses no parameters, progress or
 * result, so doInBackground returns null. Each load call passes the activity as context together
 * with a raw resource id.
 */
package com.soltenia.speedx;

import android.os.AsyncTask;

import com.soltenia.utils.SoundManager;

final class SoundPreloadTask extends AsyncTask<Object, Object, Object> {
	final GameActivity activity;

	SoundPreloadTask(GameActivity a) {
		activity = a;
	}

	@Override
	protected Object doInBackground(Object... params) {
		SoundManager.getInstance().load(activity, R.raw.click);
		SoundManager.getInstance().load(activity, R.raw.alarm);
		SoundManager.getInstance().load(activity, R.raw.alarm2);
		SoundManager.getInstance().load(activity, R.raw.shieldup);
		SoundManager.getInstance().load(activity, R.raw.breakobs);
		SoundManager.getInstance().load(activity, R.raw.warning);
		SoundManager.getInstance().load(activity, R.raw.mdcharge);
		SoundManager.getInstance().load(activity, R.raw.shockwave);
		SoundManager.getInstance().load(activity, R.raw.power_down);
		SoundManager.getInstance().load(activity, R.raw.fold);
		SoundManager.getInstance().load(activity, R.raw.freez);
		SoundManager.getInstance().load(activity, R.raw.torpedo);
		return null;
	}
}
