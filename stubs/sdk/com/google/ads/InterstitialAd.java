/*
 * Stand-in for the old AdMob SDK's full-screen ad (com.google.ads.InterstitialAd), written from the
 * program's calls. The program never loads one, so show() has nothing to present.
 */
package com.google.ads;

public class InterstitialAd implements Ad {
  public void show() {
  }
}
