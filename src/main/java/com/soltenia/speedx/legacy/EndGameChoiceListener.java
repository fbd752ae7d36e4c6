package com.soltenia.speedx.legacy;

import com.soltenia.glu.view.GLSurfaceView;
import com.soltenia.speedx.GameActivity;
import com.soltenia.speedx.MenuCallback;

/**
 * Item 0 replays, 1 shows the main menu, 2 cancels.
 */
final class EndGameChoiceListener implements MenuCallback
{
   EndGameChoiceListener(FixedSpeedxRenderer renderer, GLSurfaceView glView,
                         GameActivity activity)
   {
      this.renderer = renderer;
      this.view = glView;
      this.activity = activity;
   }

   @Override public final void onItemActivated(int id)
   {
      view.setOnTouchListener(null);
      if (id == 0)
      {
         // The finished run is kept as savedRun before resetGame, which runs next.
         renderer.savedRun = renderer.currentRun;
         FixedSpeedxRenderer.resetGame(renderer);
         renderer.nextState = FixedSpeedxRenderer.State.STARTING_NEW_GAME;
         activity.startNewGame();
      }
      else if (1 == id)
      {
         activity.showMainMenu();
      }
      else if (2 == id)
      {
         renderer.cancelAction.run();
      }
   }

   final GameActivity activity;
   final GLSurfaceView view;
   final FixedSpeedxRenderer renderer;
}
