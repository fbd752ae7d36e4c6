package com.soltenia.speedx;

/**
 * Static singleton holder for a FeaturedAd instance.
 *
 */
final class FeaturedAdHolder {
  /**
   * Created when the class loads. It is the one FeaturedAd shared through this holder.
   */
  public static final FeaturedAd instance = new FeaturedAd();
}
