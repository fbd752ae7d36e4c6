package com.soltenia.speedx;

import android.content.DialogInterface;

final class ReloadClickListener implements DialogInterface.OnClickListener {
  final GameActivity activity;
  
  ReloadClickListener(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface d, int which) {
    // Only the positive button calls acceptOpenFeint. All other buttons do nothing.
    if (DialogInterface.BUTTON_POSITIVE == which) {
      GameActivity.acceptOpenFeint(activity);
    }
  }
}
