package com.soltenia.speedx;

/**
 * When the store finishes, the in-game more-games screen is shown.
 */
final class StoreCloseListener implements FinishListener {
  final GameActivity activity;
  
  StoreCloseListener(GameActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onFinished() {
    activity.mainMenu.resume();      
  }
}
