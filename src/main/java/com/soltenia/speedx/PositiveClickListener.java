/*
 * Runs the activity's pendingAction only for the dialog's positive button.
 */
package com.soltenia.speedx;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
  final GameActivity activity;
  
  PositiveClickListener(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface d, int which) {
    if (DialogInterface.BUTTON_POSITIVE == which) {
      // pendingAction must be set before this button can be pressed.
      activity.pendingAction.run();
    }
  }
}
