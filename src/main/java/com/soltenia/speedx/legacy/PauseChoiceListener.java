package com.soltenia.speedx.legacy;

import com.soltenia.speedx.GameActivity;
import com.soltenia.speedx.MenuCallback;

/**
 * Item 0 resumes, 1 starts a new game, 2 cancels. Other ids only close the menu.
 */
final class PauseChoiceListener implements MenuCallback
{
   PauseChoiceListener(FixedSpeedxRenderer renderer, GameActivity activity)
   {
      this.renderer = renderer;
      this.activity = activity;
   }

   @Override public final void onItemActivated(int id)
   {
      // The menu is closed before any choice is acted on.
      renderer.closeMenu();

      if (0 == id)
      {
         renderer.currentState = FixedSpeedxRenderer.State.IN_PROGRESS;
         renderer.touchListener = null;
         activity.resume();
      }
      else if (1 == id)
      {
         FixedSpeedxRenderer.resetGame(renderer);
         renderer.nextState = FixedSpeedxRenderer.State.STARTING_NEW_GAME;
         activity.startNewGame();
      }
      else if (2 == id)
      {
         renderer.cancelAction.run();
      }
   }

   final GameActivity activity;
   final FixedSpeedxRenderer renderer;
}
