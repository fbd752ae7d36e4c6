package com.soltenia.speedx;

/**
 * Item 0 resumes, 1 restarts the race, 2 returns to the main menu.
 */
final class PauseMenuListener implements MenuCallback
{
   PauseMenuListener(SpeedxRenderer renderer, GameActivity activity)
   {
      this.renderer = renderer;
      this.activity = activity;
   }

   @Override public final void onItemActivated(int id)
   {
      if (0 == id)
      {
         new ResumeRunnable(renderer).run();
      }
      else
      {
         // The race is not resumed, so the paused span is dropped.
         SpeedxRenderer.resetPauseStart(renderer);
         if (1 == id)
         {
            GameOverMenuListener.restart(renderer);
         }
         else if (2 == id)
         {
            renderer.quitRunnable.run();
         }
      }
   }

   final GameActivity activity;
   final SpeedxRenderer renderer;
}
