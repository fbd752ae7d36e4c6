/*
 * Shows the activity's prompt dialog when run, unless the activity is stopped.
 */
package com.soltenia.speedx;

final class ShowPromptTask implements Runnable {
  final GameActivity activity;
  
  ShowPromptTask(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    if (!activity.stopped) {
      activity.promptDialog.show();
    }
  }
}
