/*
 * Stores the vibration flag in the default shared preferences and reads it back as 1 or 0 for a
 * menu toggle button.
 */
package com.soltenia.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class VibrationToggleOption extends OptionItem {

    VibrationToggleOption(final MainMenu menu) {
        super(menu);
    }

    @Override public final void setFlag(final boolean flag) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(menu.activity).edit();
        editor.putBoolean(menu.activity.getString(R.string.key_vibrations), flag);
        // commit writes synchronously, so a getValue that follows sees the new flag.
        editor.commit();
    }

    @Override public final int getValue() {
        // A missing key reads as true, so vibration starts on.
        return PreferenceManager.getDefaultSharedPreferences(menu.activity).getBoolean(
                menu.activity.getString(R.string.key_vibrations), true) ? 1 : 0;
    }

}
