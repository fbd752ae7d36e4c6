/*
 * Stores and reads the controls flag in the default shared preferences, giving a menu toggle
 * button 1 or 0.
 */
package com.soltenia.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ControlsToggleOption extends OptionItem {

    ControlsToggleOption(final MainMenu menu) {
        super(menu);
    }

    @Override public final void setFlag(final boolean flag) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(menu.activity).edit();
        editor.putBoolean(menu.activity.getString(R.string.key_controls), flag);
        // commit writes synchronously, so a getValue that follows sees the new flag.
        editor.commit();
    }

    @Override public final int getValue() {
        // Unlike most toggles here, a missing key reads as false, so the toggle starts off.
        return PreferenceManager.getDefaultSharedPreferences(menu.activity).getBoolean(
                menu.activity.getString(R.string.key_controls), false) ? 1 : 0;
    }

}
