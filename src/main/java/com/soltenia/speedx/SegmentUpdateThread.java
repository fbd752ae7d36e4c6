package com.soltenia.speedx;

import java.util.concurrent.BrokenBarrierException;

/**
 * Advances the tunnel segments between race frames.
 */
final class SegmentUpdateThread extends Thread
{
   SegmentUpdateThread(SpeedxRenderer renderer)
   {
      this.renderer = renderer;
   }

   @Override
   public final void run()
   {
      try
      {
         // Updates the segments of one frame between the two barriers each pass. An interrupt or
         // a broken barrier ends the thread without a report.
         for (;;)
         {
            renderer.frameBarrier.await();
            renderer.updateSegments();
            renderer.syncBarrier.await();
         }
      }
      catch (InterruptedException ignore)
      {
      }
      catch (BrokenBarrierException ignore)
      {
      }
   }

   final SpeedxRenderer renderer;
}
