package com.soltenia.speedx;

import com.openfeint.api.OpenFeint;

final class OpenFeintLogoutTask implements Runnable {
  final GameActivity activity;
  
  OpenFeintLogoutTask(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    // Any failure from the logout call is swallowed, so onOpenFeintLoggedOut always runs afterwards.
    try {
      OpenFeint.logoutUser();
    } catch (Throwable e) {
      // Ignore if something goes wrong while logging out.
    }
    GameActivity.onOpenFeintLoggedOut(activity);
  }
}
