/*
 * Stand-in for the old AdMob SDK's ad type (com.google.ads.Ad), written from the program's
 * AdListener implementations, where it is only a parameter.
 */
package com.google.ads;

public interface Ad {
}
