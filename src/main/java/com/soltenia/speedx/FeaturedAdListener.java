/*
 * Ad callback that posts a FeaturedAdViewTask to the activity's UI thread, which builds the
 * full-screen view and publishes it to owner.
 */
package com.soltenia.speedx;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.s;
import com.tapjoy.t;

final class FeaturedAdListener implements s {

  final FeaturedAd owner;
  final Activity activity;
  
  FeaturedAdListener(FeaturedAd owner, Activity activity) {
    this.owner=  owner;
    this.activity = activity;
  }
  
  @Override
  public void a(t ad) {
    Log.d("TJAD", "Received feature ad object " + ad);
    // Inflating views needs the UI thread, so building is posted rather than done here.
    activity.runOnUiThread(new FeaturedAdViewTask(this, ad));
  }
}
