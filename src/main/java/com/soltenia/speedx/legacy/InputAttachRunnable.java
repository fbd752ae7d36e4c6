package com.soltenia.speedx.legacy;

final class InputAttachRunnable implements Runnable
{
   InputAttachRunnable(FixedSpeedxRenderer renderer)
   {
      this.renderer = renderer;
   }

   @Override
   public final void run()
   {
      // Focus is requested so that key events reach the key listener.
      renderer.glView.requestFocus();
      renderer.glView.setOnTouchListener(renderer.touchKeyListener);
      renderer.glView.setOnKeyListener(renderer.touchKeyListener);
   }

   final FixedSpeedxRenderer renderer;
}
