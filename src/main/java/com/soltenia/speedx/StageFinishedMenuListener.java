/*
 * Acts on the stage-finished menu, which offers no next run; any id other than 0 or 1 does
 * nothing.
 */
package com.soltenia.speedx;

import com.soltenia.glu.view.GLSurfaceView;

/**
 * Item 0 opens the upgrades, 1 returns to the main menu.
 */
final class StageFinishedMenuListener implements MenuCallback
{
   StageFinishedMenuListener(SpeedxRenderer renderer, GLSurfaceView glView,
                             GameActivity activity)
   {
      this.renderer = renderer;
      this.view = glView;
      this.activity = activity;
   }

   @Override public final void onItemActivated(int id)
   {
      if (id == 0)
      {
         // Opens the upgrades and leaves the renderer's state as it is.
         activity.showUpgrades();
      }
      else if (1 == id)
      {
         // Stops touch input and starts the collapse, which resets the game and hands input to the
         // main menu.
         renderer.quitRunnable.run();
      }
   }

   final GameActivity activity;
   final GLSurfaceView view;
   final SpeedxRenderer renderer;
}
