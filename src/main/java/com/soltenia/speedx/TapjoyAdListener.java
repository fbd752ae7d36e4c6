/*
 * Forwards Tapjoy banner callbacks to adHandler. a() posts failure code 1, and a(View) posts code
 * 2 with the view as msg.obj, which AdHandler adds to the container.
 */
package com.soltenia.speedx;

import android.os.Message;
import android.view.View;

final class TapjoyAdListener implements com.tapjoy.m {
  final GameActivity activity;
  
  TapjoyAdListener(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void a() {
    activity.adHandler.sendEmptyMessage(1);
  }
  
  @Override
  public final void a(View view) {
    Message message = activity.adHandler.obtainMessage(2, view);
    activity.adHandler.sendMessage(message);
  }
}
