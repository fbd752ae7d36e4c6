/*
 * Shows a dialog saying that the pouch balance is below the ad-free cost. Its positive button is
 * handled by GetCreditsClickListener, which opens the store.
 */
package com.soltenia.speedx;

import android.text.Html;

import com.soltenia.speedx.challenge.MessageDialog;
import com.soltenia.speedx.gamedata.Prefs;

final class NotEnoughCreditsDialogTask implements Runnable {
  final GameActivity activity;
  
  NotEnoughCreditsDialogTask(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    // The message gets balance, cost and shortfall; with balance 40 and cost 100 the shortfall
    // shown is 60.
    final int cost = FullscreenAdHolder.instance.getAdFreeCost();
    new MessageDialog(activity,
      activity.getString(R.string.title_remove_ads),
      Html.fromHtml(activity.getString(
          R.string.remove_ads_not_enough_founds_msg,
          Prefs.getPouch().getBalance(),
          cost, cost - Prefs.getPouch().getBalance())),
      activity.getString(R.string.get_credits),
      activity.getString(R.string.alert_button_cancel),
      new GetCreditsClickListener(this)).show();
  }
}
