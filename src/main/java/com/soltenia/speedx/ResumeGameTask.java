/*
 * Runnable that calls a static GameActivity helper with its activity.
 */
package com.soltenia.speedx;

final class ResumeGameTask implements Runnable {
  final GameActivity activity;
  
  ResumeGameTask(GameActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    GameActivity.access$8200(activity);
  }
}
