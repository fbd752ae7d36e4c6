/*
 * Refreshes and shows the stats dialog unless the activity is stopped. While the activity is busy,
 * it passes itself to a static GameActivity helper instead.
 */
package com.soltenia.speedx;

final class ShowStatsTask implements Runnable {
  final GameActivity activity;
  
  ShowStatsTask(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    if (!activity.stopped) {
      if (activity.busy) {
        GameActivity.access$4700(activity, this);
      } else {
        activity.statsDialog.refresh();
        activity.statsDialog.show();
      }
    }
  }
}
