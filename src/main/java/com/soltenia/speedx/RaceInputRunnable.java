package com.soltenia.speedx;

/**
 * Hands the view's touch and key input to the race HUD; run on the UI thread when a race is set up.
 */
final class RaceInputRunnable implements Runnable
{
   RaceInputRunnable(SpeedxRenderer renderer)
   {
      this.renderer = renderer;
   }

   @Override
   public final void run()
   {
      // Focus is requested so that key events reach the key listener.
      renderer.surfaceView.requestFocus();
      renderer.surfaceView.setOnTouchListener(renderer.touchListener);
      renderer.surfaceView.setOnKeyListener(renderer.touchListener);
   }

   final SpeedxRenderer renderer;
}
