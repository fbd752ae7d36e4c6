package com.soltenia.speedx;

import android.app.Activity;
import android.os.Handler;

import com.soltenia.speedx.gamedata.Prefs;
import com.soltenia.speedx.store.StoreBaseCallbacks;

/**
 * Receives events from the in-game store and updates the game state accordingly.
 */
final class StoreCallbacks extends StoreBaseCallbacks {
  final GameActivity activity;
  
  public StoreCallbacks(GameActivity activity, Activity context, Handler handler) {
    super(context, handler);
    this.activity = activity;
  }

  @Override
  public final void setProcessing(boolean processing) {
    activity.storeProcessing = processing;
  }

  @Override
  public final void refreshAdFree() {
    // The showAds value from before the refresh.
    boolean showedAds = activity.showAds;
    activity.showAds = Prefs.isAdFree();
    // removeAds runs only on a change from showing ads to not showing them. A change back to ads
    // does nothing here.
    if (showedAds != activity.showAds && !activity.showAds) {
      activity.removeAds();
    }
  }
}
