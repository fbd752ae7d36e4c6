/*
 * Stand-in for the old AdMob SDK's banner view (com.google.ads.AdView), written from the program's
 * calls on its adView (loadAd, setVisibility) and its AdMobListener. No network: loadAd tells the
 * listener onReceiveAd only when a test gave a paid ad (each is delivered once), and
 * onFailedToReceiveAd with NO_FILL otherwise. The view shows nothing.
 * Test hooks (the program never calls them): givePaidAd, reset.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
  private static int paidAds;
  private AdListener listener;

  public AdView(Context context) {
    super(context);
  }

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdListener(AdListener l) {
    listener = l;
  }

  public void loadAd(AdRequest request) {
    if (listener == null) {
      return;
    }
    boolean paid;
    synchronized (AdView.class) {
      paid = paidAds > 0;
      if (paid) {
        paidAds--;
      }
    }
    if (paid) {
      listener.onReceiveAd(this);
    } else {
      listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
    }
  }

  public static synchronized void givePaidAd() {
    paidAds++;
  }

  public static synchronized void reset() {
    paidAds = 0;
  }
}
