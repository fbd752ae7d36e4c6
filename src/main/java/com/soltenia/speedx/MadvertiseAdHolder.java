package com.soltenia.speedx;

// holds the shared ad instance
final class MadvertiseAdHolder {

    /**
     * Built once when this class loads; every user shares this one instance.
     */
    public static final MadvertiseFullscreenAd instance = new MadvertiseFullscreenAd();

}
