/*
 * Shows the activity's pause dialog when run, unless the activity is stopped.
 */
package com.soltenia.speedx;

final class ShowPauseTask implements Runnable {
  final GameActivity activity;
  
  ShowPauseTask(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    if (!activity.stopped) {
      activity.pauseDialog.show();
    }
  }
}
