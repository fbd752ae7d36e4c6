package com.soltenia.speedx;

import android.content.DialogInterface;

import com.soltenia.speedx.gamedata.Prefs;

final class RemoveAdsPurchaseListener implements DialogInterface.OnClickListener {
  final RemoveAdsDialogTask owner;
  /**
   * The ad-free cost shown in the dialog.
   */
  final int cost;
  
  RemoveAdsPurchaseListener(RemoveAdsDialogTask owner, int cost) {
    this.owner = owner;
    this.cost = cost;
  }
  
  @Override
  public final void onClick(DialogInterface d, int which) {
    if (DialogInterface.BUTTON_POSITIVE == which) {
      owner.activity.tracker.trackEvent("adfree", "purchase", "adfree", 0);
      // The credits are spent before the ad-free state changes. The backend gets the value from
      // Prefs.isAdFree() after adding the time.
      Prefs.getPouch().spendCredits(cost);
      owner.activity.showAds = false;
      Prefs.addAdFreeTime(1);
      BackendLink.getInstance().updateAdFree(
        owner.activity,
        owner.activity.getPlayerId(),
        !Prefs.isAdFree());
      owner.activity.removeAds();
    }
  }
}
