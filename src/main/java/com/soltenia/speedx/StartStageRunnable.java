/*
 * Restarts a given stage and launches its race. It logs the page, gets the stage from
 * restartStage, readies the activity, fades the menu out, switches to the starting state and
 * passes the stage to the renderer.
 */
package com.soltenia.speedx;

import com.soltenia.speedx.gamedata.StageProgressStore;
import com.soltenia.speedx.gamedata.StagesModeRaceConfig;

final class StartStageRunnable implements Runnable {

    final MainMenu menu;
    final int stageIndex;

    StartStageRunnable(final MainMenu menu, final int stageIndex) {
        this.menu = menu;
        this.stageIndex = stageIndex;
    }

    @Override public final void run() {
        // The logged number is one-based, so index 0 logs /newgame/stage1.
        menu.activity.trackPage("/newgame/stage" + (stageIndex + 1));

        final StagesModeRaceConfig stage = StageProgressStore.restartStage(stageIndex);

        menu.activity.prepareGameStart();

        menu.startFadeOut();
        // Switches state only after startFadeOut has run.
        menu.state = menu.startingState;
        menu.renderer.setRaceConfig(stage);
    }

}
