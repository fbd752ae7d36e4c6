package com.soltenia.speedx;

/**
 * When the controller's connection flow finishes, the main menu resumes.
 */
final class ZeemoteFlowFinishListener implements FinishListener {
  final GameActivity activity;
  
  ZeemoteFlowFinishListener(GameActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onFinished() {
    activity.mainMenu.resume();      
  }
}
