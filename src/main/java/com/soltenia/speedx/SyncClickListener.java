/*
 * Handles the sync prompt. The positive button begins a profile sync and sends the player id and
 * profile to BackendLink, and the sync dialog is removed whichever button is pressed.
 */
package com.soltenia.speedx;

import android.content.DialogInterface;

final class SyncClickListener implements DialogInterface.OnClickListener {
  final GameActivity activity;
  
  SyncClickListener(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface d, int which) {
    if (DialogInterface.BUTTON_POSITIVE == which) {
      GameActivity.beginProfileSync(activity);
      BackendLink.getInstance().syncProfile(activity, activity.playerId, activity.profile);
    }
    GameActivity.removeSyncDialog(activity);
  }
}
