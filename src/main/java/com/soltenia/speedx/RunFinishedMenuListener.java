/*
 * Maps the run-finished menu's items to actions; any id other than 0, 1 or 2 does nothing.
 */
package com.soltenia.speedx;

import com.soltenia.glu.view.GLSurfaceView;

/**
 * Item 0 starts the next run of the stage, 1 opens the upgrades, 2 returns to the main menu.
 */
final class RunFinishedMenuListener implements MenuCallback
{
   RunFinishedMenuListener(SpeedxRenderer renderer, GLSurfaceView glView,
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
         // The pending config becomes the current one before the restart, so the next run uses it
         // rather than the finished run's config.
         renderer.raceConfig = renderer.pendingConfig;
         GameOverMenuListener.restart(renderer);
      }
      else if (1 == id)
      {
         // Leaves the renderer's state as it is.
         activity.showUpgrades();
      }
      else if (2 == id)
      {
         // Stops touch input and starts the collapse back to the main menu.
         renderer.quitRunnable.run();
      }
   }

   final GameActivity activity;
   final GLSurfaceView view;
   final SpeedxRenderer renderer;
}
