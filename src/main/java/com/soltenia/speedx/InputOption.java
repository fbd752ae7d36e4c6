/*
 * Persists the input-method choice as a boolean and switches the Zeemote controller on or off to
 * match.
 */
package com.soltenia.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class InputOption extends OptionItem {

    InputOption(final MainMenu menu) {
        super(menu);
    }

    @Override public final void setValue(final int newValue, final String text) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(menu.activity).edit();
        // Only the exact choice label "zeemote" stores true; any other label, including null,
        // stores false.
        editor.putBoolean(menu.activity.getString(R.string.key_input), "zeemote".equals(text));
        editor.commit();

        // Enabling leaves the menu first through prepareLeave; disabling keeps the menu in place.
        if ("zeemote".equals(text)) {
            menu.prepareLeave();
            menu.activity.enableZeemote();
        } else {
            menu.activity.disableZeemote();
        }
    }

    @Override public final int getValue() {
        // Stored true maps to choice 1, so the Zeemote label must be the second entry in the
        // button's choice list.
        return PreferenceManager.getDefaultSharedPreferences(menu.activity).getBoolean(
                menu.activity.getString(R.string.key_input), false) ? 1 : 0;
    }

}
