package com.soltenia.speedx.legacy;

import java.util.concurrent.BrokenBarrierException;

/**
 * Renders frames of the game.
 */
final class RenderThread extends Thread
{
   RenderThread(FixedSpeedxRenderer renderer)
   {
      this.renderer = renderer;
   }

   @Override
   public final void run()
   {
      try
      {
         // Draws one frame between the two barriers each pass. An interrupt or a broken barrier
         // ends the thread without a report.
         for (;;)
         {
            renderer.startBarrier.await();
            renderer.drawFrame();
            renderer.endBarrier.await();
         }
      }
      catch (InterruptedException ignore)
      {
      }
      catch (BrokenBarrierException ignore)
      {
      }
   }

   final FixedSpeedxRenderer renderer;
}
