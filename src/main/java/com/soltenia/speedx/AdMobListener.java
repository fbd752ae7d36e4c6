/*
 * Forwards AdMob banner results to the activity's adHandler. A failed load posts code 3, which
 * starts the Tapjoy fallback, and a received ad posts code 4, which removes any Tapjoy view and
 * shows the AdMob view.
 */
package com.soltenia.speedx;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

final class AdMobListener implements AdListener {
  final GameActivity activity;
  
  AdMobListener(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
    activity.adHandler.sendEmptyMessage(3);
  }
  
  @Override
  public final void onDismissScreen(Ad ad) {
  }

  @Override
  public final void onLeaveApplication(Ad ad) {
  }

  @Override
  public final void onPresentScreen(Ad ad) {
  }

  @Override
  public final void onReceiveAd(Ad ad) {
    activity.adHandler.sendEmptyMessage(4);
  }
}
