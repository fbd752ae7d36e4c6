/*
 * Shows the activity's warning dialog when run, unless the activity is stopped.
 */
package com.soltenia.speedx;

final class ShowWarningTask implements Runnable {
  final GameActivity activity;
  
  ShowWarningTask(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    if (!activity.stopped) {
      activity.warningDialog.show();
    }
  }
}
