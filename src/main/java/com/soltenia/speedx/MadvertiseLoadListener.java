package com.soltenia.speedx;

import a.a.a.a.c;

/**
 * Reacts to the ad-load callback from the interface it implements.
 */
final class MadvertiseLoadListener implements c {

    final MadvertiseFullscreenAd owner;

    MadvertiseLoadListener(final MadvertiseFullscreenAd owner) {
        this.owner = owner;
    }

    @Override public final void a(final a.a.a.a.a_2 ad) {
        // Sets the ad and its click url under one lock, so code locking the owner never sees a
        // mismatched pair.
        synchronized (owner) {
            owner.ad = ad;
            owner.clickUrl = ad.a();
            if (ad.c()) {
                MadvertiseFullscreenAd.renderAd(owner);
            }
        }
    }

}
