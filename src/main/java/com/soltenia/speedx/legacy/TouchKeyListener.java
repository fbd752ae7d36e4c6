package com.soltenia.speedx.legacy;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.soltenia.speedx.FullscreenAd;

final class TouchKeyListener implements View.OnKeyListener, View.OnTouchListener
{
   private TouchKeyListener(FixedSpeedxRenderer renderer)
   {
      this.renderer = renderer;
   }

   TouchKeyListener(FixedSpeedxRenderer renderer, byte unused)
   {
      this(renderer);
   }

   @Override
   public final boolean onTouch(View view, MotionEvent motionEvent)
   {
      try
      {
         // Every touch event blocks the calling thread for 20 ms. An interrupt only prints the
         // trace, and handling continues.
         Thread.sleep(20);
      }
      catch(InterruptedException e)
      {
         e.printStackTrace();
      }

      int action = motionEvent.getAction();
      if(action == MotionEvent.ACTION_DOWN)
      {
         final float x = motionEvent.getX();
         final float y = motionEvent.getY();
         if(FixedSpeedxRenderer.State.IN_PROGRESS == renderer.currentState)
         {
            // A tap in the top-right 50-pixel square queues input attachment on the GL thread.
            if(x > (renderer.screenWidth - 50) && y < 50)
            {
               renderer.glView.queueEvent(renderer.inputAttachAction);
            }
            else
            {
               // Scale relative to a 320-pixel screen height, so a 640-pixel screen gives 2.0.
               final float ydpi = renderer.screenHeight / 320f;
               final float actualY = renderer.screenHeight - motionEvent.getY();

               // Buttons lie in a left strip of boundRadius + 48 units. At scale 2 that is 12 + 96
               // = 108 pixels.
               final int boundRadius = (int) (12 * ydpi / 2);
               boolean handled = false;
               if (x < boundRadius + 48 * ydpi)
               {
                  for (int i = 0 ; i < 3; i++)
                  {
                     // Three rows 60 units apart, each 48 units tall. With actualY flipped, at
                     // scale 1 row 0 covers touch y from 70 to 118 from the top.
                     final float bound = (64 + (i * 60) + boundRadius) * ydpi;
                     if(actualY < renderer.screenHeight - bound &&
                           actualY > renderer.screenHeight - bound - 48 * ydpi)
                     {
                        handled = true;
                        // A disabled option resets handled, so the tap counts as ordinary input.
                        switch(i)
                        {
                           case 0:
                              if (renderer.firstOptionEnabled)
                              {
                                 renderer.selectFirst();
                                 renderer.confirmFirst();
                              }
                              else
                              {
                                 handled = false;
                              }
                              break;
                           case 1:
                              if (renderer.secondOptionEnabled)
                              {
                                 renderer.selectSecond();
                                 renderer.confirmSecond();
                              }
                              else
                              {
                                 handled = false;
                              }
                              break;
                           case 2:
                              if (renderer.thirdOptionEnabled)
                              {
                                 renderer.selectThird();
                                 renderer.confirmThird();
                              }
                              else
                              {
                                 handled = false;
                              }
                              break;
                        }
                        // Only the first matching row is handled.
                        break;
                     }
                  }
               }
               // A tap that no enabled button took records the input time
               if (!handled)
                  renderer.lastInputTime = renderer.currentTime();
            }
         }
         else if (renderer.customEnabled)
         {
            // Outside gameplay, any touch-down starts the "custom" level while custom is enabled.
            renderer.activity.startLevel("custom");
            FullscreenAd.getInstance().openTargetUrl(renderer.activity);
         }
      }
      // Touches are never consumed.
      return false;
   }

   @Override
   public final boolean onKey(View view, int keyCode, KeyEvent keyEvent)
   {
      if(keyEvent.getAction() == KeyEvent.ACTION_DOWN)
      {
         switch(keyCode)
         {
            // These are Android's DPAD_CENTER, SPACE and ENTER key codes. Only they record input
            // and consume the event.
            case 23:
            case 62:
            case 66:
               renderer.lastInputTime = renderer.currentTime();
               return true;
            default:
               return false;
         }
      }
      else
      {
         return false;
      }
   }

   final FixedSpeedxRenderer renderer;

}
