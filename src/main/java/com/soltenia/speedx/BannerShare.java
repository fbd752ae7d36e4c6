package com.soltenia.speedx;

/**
 * One network's share, in percent, of the banner mix.
 */
final class BannerShare {
	BannerProvider provider;
	int fill;
}
