/*
 * Stores and reads the calibrate flag in the default shared preferences, so a menu toggle button
 * can show it as 1 or 0 and flip it.
 */
package com.soltenia.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class CalibrateToggleOption extends OptionItem {

    CalibrateToggleOption(final MainMenu menu) {
        super(menu);
    }

    @Override public final void setFlag(final boolean flag) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(menu.activity).edit();
        editor.putBoolean(menu.activity.getString(R.string.key_calibrate), flag);
        // commit writes synchronously, so a getValue that follows sees the new flag.
        editor.commit();
    }

    @Override public final int getValue() {
        // A key that was never stored reads as true, so a fresh install shows the toggle on.
        return PreferenceManager.getDefaultSharedPreferences(menu.activity).getBoolean(
                menu.activity.getString(R.string.key_calibrate), true) ? 1 : 0;
    }

}
