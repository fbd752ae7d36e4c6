/*
 * Carries out a deferred menu page switch. It logs the page when it is a tracked one, keeps the
 * old page in previousPage and then starts the transition.
 */
package com.soltenia.speedx;

final class PageChangeRunnable implements Runnable {

    final MainMenu menu;
    final Page page;

    PageChangeRunnable(final MainMenu menu, final Page page) {
        this.menu = menu;
        this.page = page;
    }
    
    @Override public final void run() {
        // Only four pages are logged; every other page goes to default and switches without
        // logging.
        switch (page) {
        case PAGE_MAIN:
            menu.activity.trackPage("/mainmenu");
            break;
        case PAGE_OPTIONS_P1:
            menu.activity.trackPage("/options/page1");
            break;
        case PAGE_OPTIONS_P2:
            menu.activity.trackPage("/options/page2");
            break;
        case PAGE_DIFFICULTY_CHOOSER_GAME:
            menu.activity.trackPage("/newgame");
            break;
        default:
            break;
        }

        // The old page must be saved before page is overwritten, and beginPageChange runs only
        // after both fields hold their new values.
        menu.previousPage = menu.page;
        menu.page = page;
        menu.beginPageChange();
    }

}
