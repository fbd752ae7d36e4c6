/*
 * Process-wide singleton around one SoundPool of up to four streams on the music stream. load
 * records each resource once as a {resId, soundId} pair, searched linearly; play finds that pair
 * and plays it at priority 1, no loop, normal rate. enabled starts false, so play does nothing
 * until setEnabled(true).
 */
package com.soltenia.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;

public final class SoundManager {

    private static SoundManager instance = new SoundManager();

    SoundPool soundPool;
    boolean enabled;
    ArrayList loaded = new ArrayList();

    private SoundManager() {
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    }

    public static SoundManager getInstance() {
        return instance;
    }

    public final synchronized boolean load(Context context, int resId) {
        if (!isLoaded(resId)) {

            // SoundPool loads asynchronously; the returned id is kept for play.
            int soundId = soundPool.load(context, resId, 1);
            loaded.add(new int[] { resId, soundId });
        }
        return true;
    }

    public final synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final synchronized void play(int resId, float left, float right) {
        if (enabled) {

            int length = this.loaded.size();
            for (int i = 0; i < length; i++) {
                int[] sound = (int[]) this.loaded.get(i);
                if (resId == sound[0]) {

                    soundPool.play(sound[1], left, right, 1, 0, 1f);
                    return;
                }
            }

            // Reached only while enabled, for a resId never loaded.
            throw new RuntimeException("Invalid resid");
        }
    }

    private synchronized boolean isLoaded(int resId) {
        int length = this.loaded.size();
        for (int i = 0; i < length; i++) {
            int[] sound = (int[]) this.loaded.get(i);
            if (resId == sound[0])
                return true;
        }

        return false;
    }
}
