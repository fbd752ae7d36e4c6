package com.soltenia.speedx;

/**
 * setFlag and setValue are no-ops; each option overrides only the one it uses.
 */
abstract class OptionItem implements OptionValue {

    final MainMenu menu;

    private OptionItem(final MainMenu menu) {
        this.menu = menu;
    }

    // the byte argument is unused
    OptionItem(final MainMenu menu, final byte unused) {
        this(menu);
    }

    @Override public void setFlag(final boolean flag) {}

    @Override public void setValue(final int newValue, final String text) {}

}
