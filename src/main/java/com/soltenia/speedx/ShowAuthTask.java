/*
 * Shows the activity's auth dialog when run, unless the activity is stopped.
 */
package com.soltenia.speedx;

final class ShowAuthTask implements Runnable {
  final GameActivity activity;
  
  ShowAuthTask(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    if (!activity.stopped) {
      activity.authDialog.show();
    }
  }
}
