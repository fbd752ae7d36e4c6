package com.soltenia.speedx;

import a.a.a.a.c;

/**
 * Reacts to the ad-load callback from the interface it implements.
 */
final class CacheLoadListener implements c {

    final MadvertiseFullscreenAd cache;

    CacheLoadListener(final MadvertiseFullscreenAd adCache) {
        this.cache = adCache;
    }

    @Override public final void a(final a.a.a.a.a_2 ad) {
        // Sets the ad and its click url under one lock, so code locking the cache never sees a
        // mismatched pair.
        synchronized (cache) {
            cache.ad = ad;
            cache.clickUrl = ad.a();
            if (ad.c()) {
                MadvertiseFullscreenAd.renderAd(cache);
            }
        }
    }

}
