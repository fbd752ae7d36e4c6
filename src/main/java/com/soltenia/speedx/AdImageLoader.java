/*
 * Downloads and decodes an icon image from the feature's URL on its own thread, then posts it to
 * the view's UI thread for display; any failure leaves the icon unset.
 */
package com.soltenia.speedx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.tapjoy.t;

import java.io.InputStream;
import java.net.URL;

final class AdImageLoader extends Thread {

  final FeaturedAd owner;
  final t feature;
  final View view;
  
  AdImageLoader(FeaturedAd owner, t feature, View view) {
    this.owner = owner;
    this.feature = feature;
    this.view = view;
  }
  

  @Override
  public final void run() {
    InputStream is = null;
    try {
      URL url = new URL(feature.f);
      is = url.openStream();
      Bitmap bmap = BitmapFactory.decodeStream(is, null, SpeedxRenderer.bitmapOptions);

      // The bitmap is decoded here, off the UI thread, but the ImageView may only be changed on
      // the UI thread, so the update is queued on the view.
      view.post(new ShowIconTask((ImageView) view.findViewById(R.id.icon), bmap));

    } catch (Throwable t) {
      // The icon is optional; ignore failures.
    }
    finally {
      // This runs even when the download or decode failed; `is` stays null if the URL or the
      // connection failed before the stream opened.
      if (is != null) {
        try { is.close(); } catch (Exception ignored) {}
      }
    }
  }
  
}
