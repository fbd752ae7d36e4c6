package com.soltenia.speedx;

/**
 * The overall state of our game.
 */
enum GameState {
    /* In-progress gaming state */
    IN_PROGRESS,
    /* Displaying sponsors */
    SPONSORS_DISPLAY,
    STARTING_NEW_GAME,
    GAME_OVER,
    /* Main menu */
    MAIN_MENU,
    /**
     * Ordinals follow declaration order; add new states at the end.
     */
    PAUSE;
}
