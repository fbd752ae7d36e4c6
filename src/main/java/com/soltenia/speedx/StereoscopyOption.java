/*
 * Folds two preferences into one selector index: 0 means stereoscopy is off, and any higher index
 * means it is on with the mode set to that index minus one.
 */
package com.soltenia.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class StereoscopyOption extends OptionItem {

    StereoscopyOption(final MainMenu menu) {
        super(menu);
    }

    @Override public final void setValue(final int index, final String item) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(menu.activity).edit();
        // For example, index 3 stores on with mode 2, while index 0 stores only the off flag and
        // leaves the old mode as it was.
        if (0 == index) {
            editor.putBoolean(menu.activity.getString(R.string.key_stereoscopy), false);
        } else {
            editor.putBoolean(menu.activity.getString(R.string.key_stereoscopy), true);
            editor.putInt(menu.activity.getString(R.string.key_stereoscopy_mode), index - 1);
        }
        editor.commit();
    }

    @Override public final int getValue() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(menu.activity);
        // Reverses setValue: off reads as 0 whatever mode is stored, and on reads as mode plus
        // one. The mode defaults to 0, so on with no stored mode reads as 1.
        return prefs.getBoolean(menu.activity.getString(R.string.key_stereoscopy), false) ? prefs.getInt(
                menu.activity.getString(R.string.key_stereoscopy_mode), 0) + 1 : 0;
    }

}
