/*
 * Holds one shared FullscreenAd, created at class load.
 */
package com.soltenia.speedx;

final class FullscreenAdHolder {
  public static final FullscreenAd instance;
  
  static {
    instance = new FullscreenAd();
  }
}
