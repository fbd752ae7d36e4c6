package com.soltenia.speedx;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Sets the ad icon that AdImageLoader fetched, on the UI thread, where the view may be changed.
 */
final class ShowIconTask implements Runnable {

  final ImageView icon;
  final Bitmap bitmap;

  ShowIconTask(ImageView icon, Bitmap bitmap) {
    this.icon = icon;
    this.bitmap = bitmap;
  }

  @Override
  public final void run() {
    icon.setImageBitmap(bitmap);
  }
}
