package com.soltenia.speedx.challenge;

import android.view.View;

/**
 * Click listener that makes the shop reload its items.
 */
final class ShopRefreshClickListener implements View.OnClickListener {
	final ShopDialog shop;
	
	ShopRefreshClickListener(ShopDialog shop) {
		this.shop = shop;
	}

	@Override
	public final void onClick(View v) {
		// Each click reloads the shop items.
		shop.onRefresh();
	}
}
