package com.soltenia.speedx;

/**
 * A tap on a stage button hands the listener the negated stage number, as the keys do.
 */
final class StageTapListener implements ItemClickListener {

    final StageButton button;
    final ItemClickListener trigger;

    StageTapListener(final StageButton button, final ItemClickListener trigger) {
        this.button = button;
        this.trigger = trigger;
    }

    @Override public final void onSelect(final int itemId) {
        trigger.onSelect(-button.stage);
    }

}
