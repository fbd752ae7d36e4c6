/*
 * Base for preference-backed options: holds the menu and supplies empty setFlag and setValue, so
 * each subclass overrides only the one it uses.
 */
package com.soltenia.speedx;

abstract class OptionItem implements OptionValue {

    final MainMenu menu;

    OptionItem(final MainMenu menu) {
        this.menu = menu;
    }

    @Override public void setFlag(final boolean flag) {}

    @Override public void setValue(final int newValue, final String text) {}

}
