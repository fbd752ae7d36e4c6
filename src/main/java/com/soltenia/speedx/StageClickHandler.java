/*
 * Starts a stage race from the stage list. Item ids below zero encode a stage index, which is
 * looked up in the stage progress store.
 */
package com.soltenia.speedx;

import com.soltenia.speedx.gamedata.StageProgressStore;
import com.soltenia.speedx.gamedata.StagesModeRaceConfig;

final class StageClickHandler implements ItemClickListener {

    final MainMenu menu;

    StageClickHandler(final MainMenu menu) {
        this.menu = menu;
    }

    @Override public final void onSelect(final int itemId) {
        // stage items use negative ids: -1 for the first stage, -2 for the second...
        if (itemId < 0) {
            // For example, id -3 gives index 2, which is logged as stage3.
            final int stageIndex = -itemId - 1;

            // prepareLeave runs before the lookup, so a locked stage also goes through it.
            menu.prepareLeave();

            final StagesModeRaceConfig stage = StageProgressStore.getStage(stageIndex);
            // A null stage is reported to the activity as locked, and no race starts.
            if (null == stage) {
                menu.activity.onStageLocked(stageIndex);
            } else {
                menu.activity.trackPage("/newgame/stage" + (stageIndex + 1));
                menu.renderer.setRaceConfig(stage);
                menu.startFadeOut();
            }
        }
    }

}
