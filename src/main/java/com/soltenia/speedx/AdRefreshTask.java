/*
 * Starts a banner request at most once per 30 seconds while the activity allows ads, choosing the
 * network at random.
 */
package com.soltenia.speedx;

import com.google.ads.AdRequest;

final class AdRefreshTask implements Runnable {
  final GameActivity activity;
  
  AdRefreshTask(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    if (activity.canShowAds()) {
      final long now = System.currentTimeMillis();
      // A negative lastAdRequestTime means nothing was requested yet; otherwise more than 30000 ms
      // must pass, e.g. last 10000 and now 40001.
      if (activity.lastAdRequestTime < 0 || (now - activity.lastAdRequestTime) > 30000L) {
        // With a scale of 0.3, about 30% of refreshes pick Tapjoy and the rest AdMob.
        if (activity.random.nextFloat() < FullscreenAdHolder.instance.getScale()) {
          activity.adType = GameActivity.AdType.TAPJOY;
          com.tapjoy.e.a();
          com.tapjoy.e.a(activity.tapjoyListener);
        } else {
          activity.adType = GameActivity.AdType.ADMOB;
          activity.adView.loadAd(new AdRequest());
        }
        activity.lastAdRequestTime = now;
      }
    }
  }
}
