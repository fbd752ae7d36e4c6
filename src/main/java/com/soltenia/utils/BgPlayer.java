package com.soltenia.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.soltenia.glu.BufferUtil;

/**
 * Plays one looping background track. Fades only advance when updateFade is called with elapsed
 * time, and the pending pause or track change runs when a fade ends.
 */
public final class BgPlayer implements MediaPlayer.OnErrorListener {
    
    private Context context;
    private MediaPlayer player;
    
    private Object lock = new Object();
    
    private boolean enabled;
    
    private State state = State.STOPPED;
    
    private int resId, nextResId;
    
    private float volume, fadeTarget, fadeRemaining;
    
    public BgPlayer(Context context) {
        this.context = context;
    }
    
    /**
     * dt must use the same unit as the fade lengths given to startFade. When the remaining time
     * reaches zero, volume snaps to the target and any PAUSING or CHANGIN step is finished.
     */
    public final void updateFade(float dt) {
        synchronized (lock) {
            if (fadeRemaining > 0f) {
                fadeRemaining -= dt;
                if (fadeRemaining <= 0) {
                    // fade completed
                    volume = fadeTarget;
                    applyVolume();
                    switch (state) {
                        case PAUSING:
                            pause();
                            state = State.PAUSED;
                            break;
                        case CHANGIN:
                            reloadPlayer();
                            break;
                        default:
                            break;
                    }
                } else {
                    // fadeRemaining has already been reduced here, so the step is taken over the
                    // time left before it. For example, 0.25 left and dt 0.05 leaves 0.2, so the
                    // fraction is 0.05 / 0.25 = 0.2.
                    volume = BufferUtil.lerp(volume, fadeTarget, dt / (fadeRemaining + dt));
                    applyVolume();
                }
            }
        }
    }
    
    /**
     * Track id 0 means no track: reloadPlayer then sets STOPPED. While disabled, the id is only
     * stored for later.
     */
    public final void setResId(int resId) {
        synchronized (lock) {
            if (enabled) {
                nextResId = resId;
                
                if (State.STOPPED != state) {
                    // The old track fades to silence over one time unit, and updateFade then swaps
                    // in nextResId.
                    state = State.CHANGIN;
                    // initiate volume change, the player will be reset when zero volume is reached
                    startFade(0, 1f);
                } else {
                    // immediately reset volume and change player/track
                    volume = 0f;
                    reloadPlayer();
                }
            } else {
                // player is not enabled, just store new resid to be subsequently used when one is needed
                this.resId = resId;
            }
        }
    }
    
    /**
     * Only acts from PAUSED or with no player. Playback starts silent, fades to full volume over
     * 0.5 and sets PLAYING. A player that fails to start is released and rebuilt from resId.
     */
    public final void resume() {
        synchronized (lock) {
            if (enabled) {
                Log.d("BgPlayer", "Resuming " + player + " " + state);
                
                // we only want to start the player from paused state or when there is no player
                if (State.PAUSED == state || player == null) {
                    // Set before start so the track begins at zero volume.
                    volume = 0f;
                    startFade(1f, 0.5f);
                    applyVolume();
                
                    if (player != null) {
                        try {
                            player.start();
                            state = State.PLAYING;
                        } catch (Throwable t) {
                            // player not okay, just release it then re-create
                            releasePlayer();
                            player = null;
                        }
                    }
                
                    if (player == null) {
                        player = MediaPlayer.create(context, resId);
                        if (player != null) {
                            player.setOnErrorListener(this);
                            player.setLooping(true);
                            player.start();
                            state = State.PLAYING;
                            applyVolume();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Same as resume, but starts at full volume with no fade and sets PLAYING.
     */
    public final void resumeImmediately() {
        synchronized (lock) {
            if (enabled) {
                Log.d("BgPlayer", "Resuming now " + player + " " + state);
                
                // we only want to start the player from paused state or when there is no player
                if (State.PAUSED == state || player == null) {
                    volume = 1f;
                    applyVolume();
                
                    if (player != null) {
                        try {
                            player.start();
                            state = State.PLAYING;
                        } catch (Throwable t) {
                            // player not okay, just release it then re-create
                            releasePlayer(); 
                            player = null;
                        }
                    }
                
                    if (player == null) {
                        player = MediaPlayer.create(context, resId);
                        if (player != null) {
                            player.setOnErrorListener(this);
                            player.setLooping(true);
                            player.start();
                            state = State.PLAYING;
                            applyVolume();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * State becomes PAUSED even with no player or a failed pause. A failed player is dropped, so
     * the next resume creates a new one.
     */
    public final void pause() {
        synchronized (lock) {
            if (player != null) {
                try {
                    player.pause();
                } catch (Throwable t) {
                    // just release it and create it from scratch next time we resume
                    releasePlayer();
                    player = null;
                }
            }
            state = State.PAUSED;
        }
    }
    
    /**
     * Nothing happens if the flag is unchanged. The order matters: enabled is set before setResId
     * so the track loads, and cleared after setResId(0) so the stop goes through.
     */
    public final void setEnabled(boolean enabled) {
        synchronized (lock) {
            if (enabled != this.enabled) {
                if (enabled) {
                    this.enabled = true;
                    // enabling resets the resid if any queued up
                    if (resId != 0)
                        setResId(resId);
                } else {
                    // disabling resets the resid, releasing the player if any set
                    setResId(0);
                    this.enabled = false;
                }
            }
        }
    }
    
    /**
     * target is a volume from 0 to 1. length uses updateFade's dt unit.
     */
    private void startFade(float target, float length) {
        this.fadeTarget = target;
        this.fadeRemaining = length;
    }
    
    private void releasePlayer() {
        try {
            if (player != null) {
                // release current player if non-null
                player.release();
            }
        } catch (Throwable t) {
            // due to player errors release may also fail
            t.printStackTrace();
        }
    }
    
    /**
     * Any failure here drops the player, and the next resume recreates it.
     */
    private void applyVolume() {
        synchronized (lock) {
            try {
                if (player != null) {
                    player.setVolume(volume, volume);
                }
            } catch (Throwable t) {
                releasePlayer();
                player = null;
            }
        }
    }
    
    /**
     * While disabled, only a stop (nextResId 0) queued before goes through, releasing the player.
     * Otherwise nextResId is consumed in every path. If create returns null, state still becomes
     * PLAYING with no player, and resume then builds one from resId.
     */
    private void reloadPlayer() {
        synchronized (lock) {
            if (enabled || nextResId == 0) {
                if (player != null) {
                    // release current player if non-null
                    releasePlayer();
                    player = null;
                }

                // create a new player for next resid if non-null new resid queued up
                if (nextResId != 0) {

                    player = MediaPlayer.create(context, nextResId);
                    if (player != null) {
                        player.setOnErrorListener(this);
                        player.setLooping(true);
                        player.start();
                    }

                    volume = 0f;
                    applyVolume();
                    startFade(1f, 1f);
                    state = State.PLAYING;
                    // remember the track for later resumes
                    resId = nextResId;
                } else {
                    state = State.STOPPED;
                }
                nextResId = 0;
            }
        }
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        synchronized (lock) {
            Log.d("BgMusic", "Releasing player due to error");
            if (player != null) {
                releasePlayer();
                this.player = null;
            }
        }
        return true;
    }
}
