package com.soltenia.speedx;

final class PauseRunnable implements Runnable
{
   PauseRunnable(SpeedxRenderer renderer)
   {
      this.renderer = renderer;
   }

   @Override
   public final void run()
   {
      // Only a running race pauses. The next frame sets up the pause menu and pauseStart.
      if (GameState.IN_PROGRESS == renderer.state)
      {
         renderer.state = GameState.PAUSE;
         renderer.activeMenu = renderer.pauseMenu;
         renderer.surfaceView.setOnTouchListener(renderer.pauseMenu);
         renderer.activity.onGameInterrupted();
      }
   }

   final SpeedxRenderer renderer;
}
