package com.soltenia.speedx.legacy;

final class PauseRunnable implements Runnable
{
   PauseRunnable(FixedSpeedxRenderer renderer)
   {
      this.renderer = renderer;
   }

   @Override
   public final void run()
   {
      renderer.activity.pause();
      renderer.currentState = FixedSpeedxRenderer.State.PAUSE;
      FixedSpeedxRenderer.showPauseMenu(renderer);
      // The pause listener is installed both on the renderer and on the view.
      renderer.touchListener = renderer.pauseListener;
      renderer.glView.setOnTouchListener(renderer.pauseListener);
   }

   final FixedSpeedxRenderer renderer;
}
