package com.soltenia.speedx;

/**
 * One network's share, in percent, of the banner mix.
 */
final class ProviderEntry {
	Provider provider;
	int count;
}
