package com.soltenia.speedx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Wrapper for tapjoy featured ad view, which needs to be created in UI thread.
 *
 */
public final class FeaturedAd {

  /**
   * Guarded by this object's monitor. FeaturedAdViewTask sets adView and url together under it.
   */
  View adView;
  
  String url;
  
  public FeaturedAd() {
  }
  
  public synchronized boolean hasAd() {
    return adView != null;
  }
  
  /**
   * Call only after hasAd returns true. Each view is handed out once, after which hasAd is false
   * until the next ad.
   */
  public synchronized View takeView(View.OnClickListener onClickListener) {
    View view = adView;
    adView.setOnClickListener(onClickListener);
    adView = null;
    return view;
  }
  
  public synchronized void open(Context ctx) {
    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }
}
