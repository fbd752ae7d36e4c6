/*
 * Handles a click on the OpenFeint prompt; the positive button accepts through GameActivity's
 * static acceptOpenFeint.
 */
package com.soltenia.speedx;

import android.app.Dialog;
import android.content.DialogInterface;

final class OpenFeintPromptListener implements DialogInterface.OnClickListener {
  final GameActivity activity;
  
  OpenFeintPromptListener(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface d, int which) {
    if (Dialog.BUTTON_POSITIVE == which) {
      ((Dialog) d).setOnDismissListener(null);
      GameActivity.acceptOpenFeint(activity);
    } else  {
      // Every non-positive button declines OpenFeint.
      activity.declineOpenFeint();
    }
  }
}
