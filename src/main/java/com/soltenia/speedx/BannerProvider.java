package com.soltenia.speedx;

/**
 * The banner networks that the ad configuration's banner mix names.
 */
enum BannerProvider {
	GOOGLE, TAPJOY
}
