package com.soltenia.speedx.legacy;

import com.soltenia.glu.view.GLSurfaceView;
import com.soltenia.speedx.GameActivity;
import com.soltenia.speedx.MenuCallback;

/**
 * Item 0 resets the renderer and starts a new game. Any other id runs the cancel action.
 */
final class NewGameChoiceListener implements MenuCallback
{
   NewGameChoiceListener(FixedSpeedxRenderer renderer, GLSurfaceView glView,
                         GameActivity activity)
   {
      this.renderer = renderer;
      this.view = glView;
      this.activity = activity;
   }

   @Override public final void onItemActivated(int id)
   {
      // The view stops delivering touches to this menu for every choice.
      view.setOnTouchListener(null);
      if (id == 0)
      {
         FixedSpeedxRenderer.resetGame(renderer);
         renderer.nextState = FixedSpeedxRenderer.State.STARTING_NEW_GAME;
         activity.startNewGame();
      }
      else
      {
         renderer.cancelAction.run();
      }
   }

   final GameActivity activity;
   final GLSurfaceView view;
   final FixedSpeedxRenderer renderer;
}
