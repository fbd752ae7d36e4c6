package com.soltenia.speedx;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The race HUD's hit areas (pause, recharger, torpedo, phase shift and power-up), the fire keys,
 * and a tap on the sponsor splash.
 */
final class TouchListener implements View.OnKeyListener, View.OnTouchListener
{
   TouchListener(SpeedxRenderer renderer)
   {
      this.renderer = renderer;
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
         // Scale relative to a 320-pixel screen height, so a 640-pixel screen gives 2.0.
         final float scale = renderer.viewHeight / 320f;
         if(GameState.IN_PROGRESS == renderer.state)
         {
            // A tap on the pause button, the top-right square of 40 units, queues the pause on
            // the GL thread.
            if(x >= renderer.viewWidth - 40 * scale && y <= 40 * scale)
            {
               renderer.surfaceView.queueEvent(renderer.pauseRunnable);
            }
            // The power-up button is the top-left square of 64 units.
            else if (x < 64 * scale && y < 64 * scale)
            {
               renderer.powerupRequested = renderer.hasPowerup();
            }
            else
            {
               // Buttons lie in a left strip of margin + 48 units. At scale 2 that is 12 + 96
               // = 108 pixels.
               final int margin = (int) (12 * scale / 2);
               if (x < margin + 48 * scale)
               {
                  for (int i = 0 ; i < 3; i++)
                  {
                     // Three rows 60 units apart, each 48 units tall. At scale 1 row 0 covers
                     // touch y from 70 to 118 from the top.
                     final float rowTop = (64 + (i * 60) + margin) * scale;
                     if(y > rowTop && y < rowTop + 48 * scale)
                     {
                        // A button that is not held does nothing.
                        switch(i)
                        {
                           case 0:
                              if (renderer.hasShieldRecharger)
                              {
                                 SpeedxRenderer.requestShieldRecharge(renderer);
                                 SpeedxRenderer.spendShieldRecharger(renderer);
                              }
                              break;
                           case 1:
                              if (renderer.hasTorpedo)
                              {
                                 SpeedxRenderer.requestTorpedo(renderer);
                                 SpeedxRenderer.spendTorpedo(renderer);
                              }
                              break;
                           case 2:
                              if (renderer.hasPhaseShift)
                              {
                                 SpeedxRenderer.requestPhaseShift(renderer);
                                 SpeedxRenderer.spendPhaseShift(renderer);
                              }
                              break;
                        }
                        // Only the first matching row is handled.
                        break;
                     }
                  }
               }
            }
         }
         else if (renderer.showingSplash)
         {
            // A tap on the sponsor splash opens the sponsor's page.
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
            // Only DPAD_CENTER, SPACE and ENTER fire the power-up and consume the event.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_ENTER:
               renderer.select();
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

   final SpeedxRenderer renderer;

}
