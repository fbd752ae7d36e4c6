package com.soltenia.speedx.legacy;

final class MainMenuRunnable implements Runnable
{
   MainMenuRunnable(FixedSpeedxRenderer renderer)
   {
      this.renderer = renderer;
   }

   @Override
   public final void run()
   {
      // The scene and input are cleared before the state becomes MAIN_MENU. Trails are turned back
      // on for the menu.
      FixedSpeedxRenderer.clearScene(renderer);
      FixedSpeedxRenderer.resetInput(renderer);
      renderer.nextState = FixedSpeedxRenderer.State.MAIN_MENU;
      renderer.glView.setOnKeyListener(null);
      renderer.particles.setTrailsEnabled(true);
   }

   final FixedSpeedxRenderer renderer;
}
