/*
 * Dispatches main-menu selections by label id. Some labels switch the menu to another page through
 * setPage. The rest leave the menu through prepareLeave and hand off to an activity screen or the
 * purchase flow.
 */
package com.soltenia.speedx;

final class MainMenuClickHandler implements ItemClickListener {

    final MainMenu menu;

    MainMenuClickHandler(final MainMenu menu) {
        this.menu = menu;
    }

    /**
     * Labels are compared in order; an id that matches none does nothing.
     */
    @Override public final void onSelect(final int itemId) {
        if (menu.newGameLabel == itemId) {
            menu.setPage(Page.PAGE_MODE_SELECT);
        } else if (menu.helpLabel == itemId) {
            menu.prepareLeave();
            menu.activity.showHelp();
        } else if (menu.upgradesLabel == itemId) {
            menu.prepareLeave();
            menu.activity.showUpgrades();
        } else if (menu.buyFull1Label == itemId || menu.buyFull2Label == itemId) {
            menu.prepareLeave();
            menu.activity.buyFullVersion();
        } else if (menu.moreGamesLabel == itemId) {
            menu.prepareLeave();
            menu.activity.showMoreGames();
        } else if (menu.stagesLabel == itemId) {
            menu.setPage(Page.PAGE_STAGE_SELECT);
        } else if (menu.challengesLabel == itemId) {
            // When challenges can't be opened, the page stays as it is and the activity is told
            // instead.
            if (menu.activity.canOpenChallenges()) {
                menu.setPage(Page.PAGE_CHALLENGE_ACTION);
            } else {
                menu.activity.onChallengesUnavailable();
            }
        } else if (menu.survivalLabel == itemId) {
            // Survival opens the difficulty chooser page, which PageChangeRunnable logs as
            // /newgame.
            menu.setPage(Page.PAGE_DIFFICULTY_CHOOSER_GAME);
        }
    }

}
