package com.soltenia.speedx;

/**
 * Pages of the main menu.
 */
enum Page {
	/**
	 * PAGE_NONE never gets drawn; it only marks that there is no previous page.
	 */
	PAGE_NONE, PAGE_MAIN, PAGE_MODE_SELECT, PAGE_DIFFICULTY_CHOOSER_GAME, PAGE_OPTIONS_P1, PAGE_OPTIONS_P2, PAGE_STAGE_SELECT, PAGE_CHALLENGE_ACTION
}
