/*
 * When run, invokes the renderer's resume callback, then sets its state to IN_PROGRESS, then calls
 * resume on its activity.
 */
package com.soltenia.speedx.legacy;

final class ResumeRunnable implements Runnable
{
   ResumeRunnable(FixedSpeedxRenderer renderer)
   {
      this.renderer = renderer;
   }

   @Override public final void run()
   {
      renderer.resumeCallback.run();
      renderer.currentState = RendererState.IN_PROGRESS;
      renderer.activity.resume();
   }

   final FixedSpeedxRenderer renderer;
}
