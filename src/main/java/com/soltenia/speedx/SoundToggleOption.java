/*
 * Stores the sound flag in the default shared preferences and switches the SoundManager singleton
 * to match. It reads the flag back as 1 or 0, on by default.
 */
package com.soltenia.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltenia.utils.SoundManager;

final class SoundToggleOption extends OptionItem {

    SoundToggleOption(final MainMenu menu) {
        super(menu);
    }

    @Override public final void setFlag(final boolean flag) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(menu.activity).edit();
        editor.putBoolean(menu.activity.getString(R.string.key_sound), flag);
        editor.commit();

        // Applied right after the commit, so the stored flag and the SoundManager setting change
        // together.
        SoundManager.getInstance().setEnabled(flag);
    }

    @Override public final int getValue() {
        // A missing key reads as true, so sound starts enabled.
        return PreferenceManager.getDefaultSharedPreferences(menu.activity).getBoolean(
                menu.activity.getString(R.string.key_sound), true) ? 1 : 0;
    }

}
