/*
 * Link between a menu button and a stored setting: toggles write through setFlag, selectors
 * through setValue, and both read through getValue.
 */
package com.soltenia.speedx;

interface OptionValue {

    void setFlag(final boolean flag);

    void setValue(final int newValue, final String text);

    int getValue();

}
