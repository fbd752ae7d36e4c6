/*
 * For the positive button, selects the menu item whose id ShowDialogTask stored in pendingItemId.
 */
package com.soltenia.speedx;

import android.content.DialogInterface;

final class SelectClickListener implements DialogInterface.OnClickListener {
  final GameActivity activity;
  
  SelectClickListener(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface d, int which) {
    if (DialogInterface.BUTTON_POSITIVE == which) {
      activity.mainMenu.getMenu().select(activity.pendingItemId);
    }
  }
}
