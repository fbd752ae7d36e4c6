/*
 * Lists the renderer's modes, from menus and sponsor display to play, pause and game over.
 */
package com.soltenia.speedx.legacy;

enum RendererState
{
  IN_PROGRESS,
  SPONSORS_DISPLAY,
  STARTING_NEW_GAME,
  GAME_OVER,
  MAIN_MENU,
  PAUSE
}
