/*
 * Starts a race at the difficulty chosen from the menu, unless that difficulty requires the full
 * version and it is missing.
 */
package com.soltenia.speedx;

import com.soltenia.speedx.gamedata.Difficulty;

final class DifficultyClickHandler implements ItemClickListener {

    final MainMenu menu;

    DifficultyClickHandler(final MainMenu menu) {
        this.menu = menu;
    }

    @Override public final void onSelect(final int itemId) {
        final Difficulty difficulty = menu.difficultyForLabel(itemId);

        // The page path ends in the difficulty's text in lower case.
        menu.activity.trackPage("/newgame/" + difficulty.toString().toLowerCase());

        // Standard difficulties start at once; the others start only when checkFullVersion returns
        // true, and otherwise nothing happens here.
        if (Difficulty.isStandard(difficulty) || menu.activity.checkFullVersion()) {
            menu.renderer.setRaceConfig(difficulty);
            menu.startFadeOut();
        }
    }

}
