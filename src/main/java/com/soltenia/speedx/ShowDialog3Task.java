package com.soltenia.speedx;

final class ShowDialog3Task implements Runnable {
  final GameActivity activity;
  
  ShowDialog3Task(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    // Skipped while the activity is stopped, so no dialog opens then.
    if (!activity.stopped) {
      activity.showDialog(3);
    }
  }
}
