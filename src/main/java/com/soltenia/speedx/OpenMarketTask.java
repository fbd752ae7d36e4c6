/*
 * Opens a more-apps listing. Without a more-apps URL it launches a market search intent and
 * resumes the main menu if starting it throws; with a URL it shows the activity's moreAppsDialog
 * instead.
 */
package com.soltenia.speedx;

import android.content.Intent;
import android.net.Uri;

final class OpenMarketTask implements Runnable {
  final GameActivity activity;
  
  OpenMarketTask(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    if (FullscreenAdHolder.instance.getMoreAppsUrl() == null) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://search?q=pub:\"Example Publisher\""));
        // Marks the market activity to be cleared from this task when the task is reset.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        activity.startActivity(intent);
      } catch (Throwable th) {
        // The market could not be opened; fall back to the in-game screen.
        activity.mainMenu.resume();
      }
    } else {
      activity.moreAppsDialog.show();
    }
  }
}
