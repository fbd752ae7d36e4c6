package com.soltenia.speedx.legacy;

/**
 * Declaration order fixes each constant's ordinal.
 */
enum FixedSpeedxRenderer$State
{
  IN_PROGRESS,
  SPONSORS_DISPLAY,
  STARTING_NEW_GAME,
  GAME_OVER,
  MAIN_MENU,
  PAUSE
}
