/*
 * Stores the sensitivity selector's chosen index as an integer preference and returns it, with 2
 * as the default.
 */
package com.soltenia.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class SensitivityOption extends OptionItem {

    SensitivityOption(final MainMenu menu) {
        super(menu);
    }

    @Override public final void setValue(final int newValue, final String text) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(menu.activity).edit();
        // The label is ignored and only the index is kept, so the index's meaning depends on the
        // order of the choices given to the button.
        editor.putInt(menu.activity.getString(R.string.key_sensitivity), newValue);
        editor.commit();
    }

    @Override public final int getValue() {
        // The default of 2 selects the third choice when nothing has been stored.
        return PreferenceManager.getDefaultSharedPreferences(menu.activity).getInt(
                menu.activity.getString(R.string.key_sensitivity), 2);
    }

}
