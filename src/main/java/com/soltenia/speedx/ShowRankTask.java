/*
 * Shows the activity's rank dialog when run, unless the activity is stopped.
 */
package com.soltenia.speedx;

final class ShowRankTask implements Runnable {
  final GameActivity activity;
  
  ShowRankTask(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    if (!activity.stopped) {
      activity.rankDialog.show();
    }
  }
}
