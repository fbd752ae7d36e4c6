/*
 * Stand-in for the old AdMob SDK's listener (com.google.ads.AdListener), written from the program's
 * implementations. AdView.loadAd calls onReceiveAd or onFailedToReceiveAd; no ad screen is ever
 * presented, so the other three are never called.
 */
package com.google.ads;

public interface AdListener {
  void onReceiveAd(Ad ad);

  void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

  void onPresentScreen(Ad ad);

  void onDismissScreen(Ad ad);

  void onLeaveApplication(Ad ad);
}
