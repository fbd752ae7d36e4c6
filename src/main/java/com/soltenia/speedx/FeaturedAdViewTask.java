/*
 * Inflates the full-screen ad layout and fills it from the feature's fields. It then stores the
 * view and its click URL in the listener's FeaturedAd, and starts an AdImageLoader to add the icon
 * in the background.
 */
package com.soltenia.speedx;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tapjoy.t;

final class FeaturedAdViewTask implements Runnable {

  final FeaturedAdListener listener;
  final t feature;
  
  FeaturedAdViewTask(FeaturedAdListener listener, t feature) {
    this.listener = listener;
    this.feature = feature;
  }
  @Override
  public final void run() {
    FeaturedAd f = listener.owner;
    Activity ctx = listener.activity;
    Log.d("TJAD", "Creating full screen ad");
    View fullScreenAd = LayoutInflater.from(ctx).inflate(
        R.layout.tapjoy_featured_fullscreen_ad, null);
    ((TextView) fullScreenAd.findViewById(R.id.app_name)).setText(feature.c);
    ((TextView) fullScreenAd.findViewById(R.id.reward)).setText(String.valueOf(feature.e));
    ((TextView) fullScreenAd.findViewById(R.id.reward)).setBackgroundResource(R.drawable.credits_bg);
    ((TextView) fullScreenAd.findViewById(R.id.price)).setText(feature.a);
    ((TextView) fullScreenAd.findViewById(R.id.description)).setText(feature.d);
    // Both fields are set under the FeaturedAd monitor, so hasAd, takeView and open, which lock it
    // too, see the view and URL together.
    synchronized (f) {
      f.adView = fullScreenAd;
      f.url = feature.g;
    }
    // This starts after publishing, so the ad can be taken before its icon arrives.
    new AdImageLoader(f, feature, fullScreenAd).start();
  }
  
}
