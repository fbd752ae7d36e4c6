package com.soltenia.speedx.legacy;

import com.soltenia.glu.view.GLSurfaceView;
import com.soltenia.speedx.GameActivity;
import com.soltenia.speedx.MenuCallback;

/**
 * Item 0 shows the main menu, 1 cancels. Other ids only detach the touch listener.
 */
final class QuitChoiceListener implements MenuCallback
{
   QuitChoiceListener(FixedSpeedxRenderer renderer, GLSurfaceView glView,
                      GameActivity activity)
   {
      this.renderer = renderer;
      this.view = glView;
      this.activity = activity;
   }

   @Override public final void onItemActivated(int id)
   {
      view.setOnTouchListener(null);
      if (id == 0)
      {
         activity.showMainMenu();
      }
      else if (1 == id)
      {
         renderer.cancelAction.run();
      }
   }

   final GameActivity activity;
   final GLSurfaceView view;
   final FixedSpeedxRenderer renderer;
}
