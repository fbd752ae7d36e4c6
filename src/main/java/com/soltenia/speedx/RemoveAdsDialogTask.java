/*
 * Asks the player to confirm buying ad-free time, showing the pouch balance and the cost;
 * RemoveAdsPurchaseListener handles the answer.
 */
package com.soltenia.speedx;

import android.text.Html;

import com.soltenia.speedx.challenge.MessageDialog;
import com.soltenia.speedx.gamedata.Prefs;

final class RemoveAdsDialogTask implements Runnable {
  final GameActivity activity;
  
  RemoveAdsDialogTask(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    // The cost is read once and given to both the message and the listener, so the amount spent
    // matches the amount shown.
    final int cost = FullscreenAdHolder.instance.getAdFreeCost();
    new MessageDialog(activity,
      activity.getString(R.string.title_remove_ads),
      Html.fromHtml(activity.getString(
          R.string.remove_ads_msg,
          Prefs.getPouch().getBalance(),
          cost)),
      activity.getString(R.string.alert_button_yes),
      activity.getString(R.string.alert_button_no),
      new RemoveAdsPurchaseListener(this, cost)).show();
  }
}
