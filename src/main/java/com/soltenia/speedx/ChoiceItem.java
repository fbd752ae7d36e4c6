package com.soltenia.speedx;

/**
 * One choice of a menu button: the label it shows and the text handed to its option.
 */
final class ChoiceItem {
    final int labelId;
    final String label;

    ChoiceItem(Integer labelId, String label) {
        this.labelId = labelId;
        this.label = label;
    }
}
