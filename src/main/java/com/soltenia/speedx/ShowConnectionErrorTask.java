/*
 * Shows the managed connection-error dialog when run, skipping it while the activity is stopped.
 */
package com.soltenia.speedx;

final class ShowConnectionErrorTask implements Runnable {
  final GameActivity activity;
  
  ShowConnectionErrorTask(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    if (!activity.stopped) {
      activity.showDialog(GameActivity.DIALOG_CONNECTION_ERROR);
    }
  }
}
