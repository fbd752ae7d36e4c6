/*
 * Turns ad events posted by the listeners into changes to the activity's ad container, running on
 * the thread whose Looper the handler was created on. Codes 1 and 3 are failures, from
 * TapjoyAdListener and AdMobListener, 2 carries a Tapjoy banner view in msg.obj, and 4 means the
 * AdMob banner loaded. A failure switches to the other network once and sets adType to FALLBACK,
 * so later failures do nothing until AdRefreshTask picks a new type.
 */
package com.soltenia.speedx;

import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;

final class AdHandler extends Handler {
  final GameActivity activity;
  
  AdHandler(GameActivity activity) {
    super();
    this.activity = activity;
  }
  
  @Override
  public final void handleMessage(Message msg) {
    FrameLayout container = (FrameLayout) activity.findViewById(R.id.adcontainer);
    
    DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    
    switch(msg.what) {
      case 1:
      case 3:
        // Failure -> fall back.        
        if (GameActivity.AdType.FALLBACK != activity.adType) {
          // After a failed Tapjoy request AdMob is tried; after any other type the same two Tapjoy
          // calls AdRefreshTask makes are issued.
          if (GameActivity.AdType.TAPJOY == activity.adType) {
            activity.adView.loadAd(new AdRequest());
          } else {
            com.tapjoy.e.a();
            com.tapjoy.e.a(activity.tapjoyListener);
          }
          activity.adType = GameActivity.AdType.FALLBACK;
        }
        break;
           
      case 2:
        GameActivity.bindAdFreeButton(activity);
        activity.adView.setVisibility(View.GONE);
        
        // Only one Tapjoy view stays in the container, so the previous one is removed first.
        if (activity.tapjoyAdView != null) {
          container.removeView(activity.tapjoyAdView);
        }
        
        activity.tapjoyAdView = (View) msg.obj;
        // The size is 320 by 50 scaled pixels, so at a scaledDensity of 1.5 the view is 480 by 75
        // pixels.
        container.addView(
          activity.tapjoyAdView, new FrameLayout.LayoutParams(
            (int)(320 * displayMetrics.scaledDensity),
            (int)(50  * displayMetrics.scaledDensity)));
        break;
        
      case 4:
        GameActivity.bindAdFreeButton(activity);
        if (activity.tapjoyAdView != null) {
          container.removeView(activity.tapjoyAdView);
        }
        activity.tapjoyAdView = null;
        
        activity.adView.setVisibility(View.VISIBLE);
        break;
    }    
  }
}
