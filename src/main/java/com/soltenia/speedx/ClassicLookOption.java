/*
 * Maps a two-choice selector onto the classic-look boolean preference, where choice index 0 means
 * classic and any other index means not classic.
 */
package com.soltenia.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ClassicLookOption extends OptionItem {

    ClassicLookOption(final MainMenu menu) {
        super(menu);
    }

    @Override public final void setValue(final int index, final String item) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(menu.activity).edit();
        // Only index 0 stores true; index 1 or higher stores false.
        editor.putBoolean(menu.activity.getString(R.string.key_classic_look), 0 == index);
        editor.commit();

        // Called after commit, so the stored flag is already updated when the activity is
        // notified.
        menu.activity.onLookChanged();
    }

    @Override public final int getValue() {
        // Inverts the mapping back: stored true gives index 0, and false or absent gives 1.
        return PreferenceManager.getDefaultSharedPreferences(menu.activity).getBoolean(
                menu.activity.getString(R.string.key_classic_look), false) ? 0 : 1;
    }

}
