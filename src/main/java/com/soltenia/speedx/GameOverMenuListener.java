package com.soltenia.speedx;

import com.soltenia.glu.view.GLSurfaceView;

/**
 * Item 0 starts a new game, 1 returns to the main menu.
 */
final class GameOverMenuListener implements MenuCallback
{
   GameOverMenuListener(SpeedxRenderer renderer, GLSurfaceView glView,
                        GameActivity activity)
   {
      this.renderer = renderer;
      this.view = glView;
      this.activity = activity;
   }

   /**
    * Fades to black; the fade then resets the game and starts the countdown of the race set up.
    */
   static void restart(SpeedxRenderer renderer)
   {
      renderer.surfaceView.setOnTouchListener(null);
      renderer.pendingState = GameState.STARTING_NEW_GAME;
      SpeedxRenderer.beginTransition(renderer);
      SpeedxRenderer.resetFadeStart(renderer);
   }

   @Override public final void onItemActivated(int id)
   {
      if (id == 0)
      {
         restart(renderer);
      }
      else if (1 == id)
      {
         renderer.quitRunnable.run();
      }
   }

   final GameActivity activity;
   final GLSurfaceView view;
   final SpeedxRenderer renderer;
}
