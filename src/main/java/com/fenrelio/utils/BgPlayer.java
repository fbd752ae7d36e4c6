/*
 * Plays one looping background track through a MediaPlayer and fades its volume, with every change
 * made under lock. Volume only moves when the owner calls updateFade with the elapsed seconds, so
 * a track change waits there: changeMusic fades the current track out over 1 s, then createPlayer
 * releases it and fades the new one in over 1 s. While disabled, requests only record the track,
 * which setEnabled(true) starts later. A player that fails is dropped, and a later resume builds a
 * new one from resId.
 */
package com.fenrelio.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.soltenia.glu.BufferUtil;

public final class BgPlayer implements MediaPlayer.OnErrorListener {
	private Object lock = new Object();
	private MediaPlayer mediaPlayer;
	/**
	 * Last track started by createPlayer, or the one asked for while disabled; resume and
	 * setEnabled(true) restart from it.
	 */
	private int resId;
	/**
	 * Track waiting for the fade-out to end; 0 means stop instead of switching.
	 */
	private int pendingResId;

	private float volume;
	private float targetVolume;
	/**
	 * Seconds left of the running fade; 0 or less means no fade runs and updateFade does nothing.
	 */
	private float fadeRemaining;
	private boolean enabled;

	private State state = State.STOPPED;
	private Context context;

	private enum State {
		STOPPED,
		PAUSED,
		PAUSING,
		CHANGIN,
		PLAYING,
	}

	public BgPlayer(Context context) {
		this.context = context;
	}

	public final void updateFade(float seconds) {
		synchronized (lock) {
			if (fadeRemaining > 0) {
				fadeRemaining -= seconds;
				// When the time runs out the volume is set to the target exactly, then the step
				// the fade was holding back runs: the track switch or the pause.
				if (fadeRemaining <= 0) {
					volume = targetVolume;
					applyVolume();

					switch (state) {
						case CHANGIN:
							createPlayer();
							break;
						case PAUSING:
							pause();
							state = State.PAUSED;
							break;
					}

				}
				else {
					// The fraction is the step over the time left before it. With 0.25 s steps on a
					// 1 s fade, volume moves 1/4, then 1/3, then 1/2 of the remaining way.
					volume = BufferUtil.lerp(volume, targetVolume, seconds / (fadeRemaining + seconds));
					applyVolume();
				}
			}
		}
	}

	public final void changeMusic(int resId) {

		synchronized (lock) {
			if (enabled) {
				pendingResId = resId;

				// not stopped: fade out first, then switch tracks
				if (State.STOPPED != this.state) {
					this.state = State.CHANGIN;
					startFade(0, 1);
				}
				else {
					// Nothing is playing, so there is no fade-out: the new track starts at once
					// from silence.
					volume = 0;
					createPlayer();
				}

			}
			else {
				// Only remembered; setEnabled(true) starts it later with a fade-in.
				this.resId = resId;
			}
		}
	}

	public final void resume() {
		synchronized (lock) {
			if (enabled) {
				Log.d("BgPlayer", "Resuming " + mediaPlayer + " " + state);
				// resume, unless stopped
				if (State.STOPPED != this.state && (State.PAUSED == this.state || null == mediaPlayer)) {
					// Starts from silence and fades to full volume over 0.5 s as updateFade is
					// called.
					volume = 0;
					startFade(1, 0.5f);
					applyVolume();
					if (null != mediaPlayer) {
						try {
							mediaPlayer.start();
							state = State.PLAYING;
						}
						catch (Throwable ex) {
							// A player that will not start is dropped, so the block below builds a
							// fresh one from resId.
							releasePlayer();
							mediaPlayer = null;
						}
					}

					if (null == mediaPlayer) {
						mediaPlayer = MediaPlayer.create(context, resId);
						if (null != mediaPlayer) {
							mediaPlayer.setOnErrorListener(this);
							mediaPlayer.setLooping(true);
							mediaPlayer.start();
							state = State.PLAYING;
							applyVolume();
						}
					}
				}
			}
		}
	}

	public final void resumeNow() {
		synchronized (lock) {
			if (enabled) {
				Log.d("BgPlayer", "Resuming now " + mediaPlayer + " " + state);
				// resume, unless stopped
				if (State.STOPPED != this.state && (State.PAUSED == this.state || null == mediaPlayer)) {
					// Same path as resume, but at full volume at once instead of fading in.
					volume = 1;
					applyVolume();
					if (null != mediaPlayer) {
						try {
							mediaPlayer.start();
							state = State.PLAYING;
						}
						catch (Throwable ex) {
							releasePlayer();
							mediaPlayer = null;
						}
					}

					if (null == mediaPlayer) {
						mediaPlayer = MediaPlayer.create(context, resId);
						if (null != mediaPlayer) {
							mediaPlayer.setOnErrorListener(this);
							mediaPlayer.setLooping(true);
							mediaPlayer.start();
							state = State.PLAYING;
							applyVolume();
						}
					}
				}
			}
		}
	}



	public final void pause() {
		synchronized (lock) {
			if (null != mediaPlayer) {
				try {
					mediaPlayer.pause();
				} catch (Throwable ex) {
					releasePlayer();
					mediaPlayer = null;
				}
			}
			// Set even without a player, so a later resume recreates one from resId.
			state = State.PAUSED;
		}
	}

	public final void setEnabled(boolean val) {
		synchronized (lock) {
			if (val != enabled) {
				if (val) {
					enabled = true;
					// changeMusic(0) on disable only sets pendingResId, so resId still holds the
					// last track and enabling brings it back.
					if (0 != resId) {
						changeMusic(resId);
					}
				}
				else {
					// Queued while still enabled, so a playing track fades out first; createPlayer
					// then stops even though enabled is false by then.
					changeMusic(0);
					enabled = false;
				}
			}
		}
	}

	/**
	 * Callers must already hold lock; the fade only advances through updateFade.
	 */
	private void startFade(float targetVolume, float duration) {
		this.targetVolume = targetVolume;
		fadeRemaining = duration;
	}

	/**
	 * Errors are only printed; each caller sets mediaPlayer to null afterwards.
	 */
	private void releasePlayer() {
		try {
			if (null != mediaPlayer) {
				mediaPlayer.release();
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * If setting the volume fails, the player is dropped.
	 */
	private void applyVolume() {
		synchronized (lock) {
			try {
				if (null != mediaPlayer) {
					mediaPlayer.setVolume(volume, volume);
				}
			} catch (Throwable ex) {
				releasePlayer();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Releases any current player. A pending id of 0 ends in STOPPED, even once disabled, so the
	 * stop that setEnabled(false) queues goes through. Otherwise the new track
	 * fades in from 0 over 1 s, and pendingResId is always reset.
	 */
	private void createPlayer() {
		synchronized (lock) {
			if (enabled || 0 == pendingResId) {
				if (null != mediaPlayer) {
					releasePlayer();
					mediaPlayer = null;
				}

				if (0 != pendingResId) {
					mediaPlayer = MediaPlayer.create(context, pendingResId);
					if (null != mediaPlayer) {
						mediaPlayer.setOnErrorListener(this);
						mediaPlayer.setLooping(true);
						mediaPlayer.start();
					}
					volume = 0;
					applyVolume();
					startFade(1, 1);
					state = State.PLAYING;
					resId = pendingResId;
				}
				else {
					state = State.STOPPED;
				}
				pendingResId = 0;
			}
		}
	}

	/**
	 * Returning true tells MediaPlayer the error was handled. The state is kept, so with
	 * mediaPlayer null a later resume creates a new player from resId.
	 */
	@Override
	public final boolean onError(MediaPlayer player, int what, int extra) {
		synchronized (lock)
		{
			Log.d("BgMusic", "Releasing player due to error");

			if (null != player) {
				releasePlayer();
				mediaPlayer = null;
			}
			return true;
		}
	}
}
