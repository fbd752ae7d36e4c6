package com.soltenia.speedx;

/**
 * Leaves the race for the main menu with the switch-off effect.
 */
final class QuitRunnable implements Runnable
{
   QuitRunnable(SpeedxRenderer renderer)
   {
      this.renderer = renderer;
   }

   @Override
   public final void run()
   {
      // Input stops here; the collapse then resets the game and hands input to the main menu.
      renderer.surfaceView.setOnTouchListener(null);
      SpeedxRenderer.beginCollapse(renderer);
      SpeedxRenderer.resetFadeStart(renderer);
   }

   final SpeedxRenderer renderer;
}
