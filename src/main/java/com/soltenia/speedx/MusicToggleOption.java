/*
 * Stores the music flag in the default shared preferences and applies it to the activity straight
 * away. It reads the flag back as 1 or 0, on by default.
 */
package com.soltenia.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class MusicToggleOption extends OptionItem {

    MusicToggleOption(final MainMenu menu) {
        super(menu);
    }

    @Override public final void setFlag(final boolean flag) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(menu.activity).edit();
        editor.putBoolean(menu.activity.getString(R.string.key_music), flag);
        editor.commit();

        // Applied after commit, so the activity is switched only once the flag has been written.
        menu.activity.setMusicEnabled(flag);
    }

    @Override public final int getValue() {
        // A missing key reads as true, so music starts on.
        return PreferenceManager.getDefaultSharedPreferences(menu.activity).getBoolean(
                menu.activity.getString(R.string.key_music), true) ? 1 : 0;
    }

}
