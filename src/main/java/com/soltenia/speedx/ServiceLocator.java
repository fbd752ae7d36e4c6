package com.soltenia.speedx;

final class ServiceLocator {
  /**
   * One shared FullscreenAd, created when this class is first loaded.
   */
  public static final FullscreenAd services;
  
  static {
    services = new FullscreenAd();
  }
}
