/*
 * Handles options-page selections. One label moves to the second options page inside the menu; two
 * others leave the menu for the activity's configuration screens.
 */
package com.soltenia.speedx;

final class OptionsClickHandler implements ItemClickListener {

    final MainMenu menu;

    OptionsClickHandler(final MainMenu menu) {
        this.menu = menu;
    }

    /**
     * Ids that match no label do nothing.
     */
    @Override public final void onSelect(final int itemId) {
        if (menu.configureControlsLabel == itemId) {
            menu.setPage(Page.PAGE_OPTIONS_P2);
        } else if (menu.configureZeemoteLabel == itemId) {
            menu.prepareLeave();
            menu.activity.configureZeemote();
        } else if (menu.configureCustomLabel == itemId) {
            menu.prepareLeave();
            menu.activity.configureCustom();
        }
    }

}
