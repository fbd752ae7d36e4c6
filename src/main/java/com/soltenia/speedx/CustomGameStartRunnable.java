/*
 * Starts a custom-difficulty race. It logs the page, loads the saved difficulty, readies the
 * activity, fades the menu out, switches to the starting state and hands the difficulty to the
 * renderer.
 */
package com.soltenia.speedx;

import com.soltenia.speedx.gamedata.Difficulty;

final class CustomGameStartRunnable implements Runnable {

    final MainMenu menu;

    CustomGameStartRunnable(final MainMenu menu) {
        this.menu = menu;
    }

    @Override public final void run() {
        menu.activity.trackPage("/newgame/custom");
        final Difficulty difficulty = Difficulty.load(menu.activity);

        menu.activity.prepareGameStart();

        menu.startFadeOut();
        // Switches state only after startFadeOut, as the stage start path does.
        menu.state = menu.startingState;
        menu.renderer.setRaceConfig(difficulty);
    }

}
