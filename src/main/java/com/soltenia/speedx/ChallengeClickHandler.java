/*
 * Routes a selected challenge-page item to the activity action that matches its label id, calling
 * menu.prepareLeave before each handoff.
 */
package com.soltenia.speedx;

final class ChallengeClickHandler implements ItemClickListener {

    final MainMenu menu;

    ChallengeClickHandler(final MainMenu menu) {
        this.menu = menu;
    }

    /**
     * Labels are tested in order; an id that matches none of the three does nothing.
     */
    @Override public final void onSelect(final int itemId) {
        if (menu.newChallengeLabel == itemId) {
            menu.prepareLeave();
            menu.activity.createChallenge();
        } else if (menu.findChallengeLabel == itemId) {
            menu.prepareLeave();
            menu.activity.findChallenge();
        } else if (menu.challengesHistoryLabel == itemId) {
            menu.prepareLeave();
            menu.activity.showChallengesHistory();
        }
    }

}
