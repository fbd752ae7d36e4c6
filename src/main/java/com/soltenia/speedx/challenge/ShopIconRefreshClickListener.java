package com.soltenia.speedx.challenge;

import android.view.View;

/**
 * Click listener of the credits icon that makes the shop reload its items.
 */
final class ShopIconRefreshClickListener implements View.OnClickListener {
	final ShopDialog shop;
	
	ShopIconRefreshClickListener(ShopDialog shop) {
		this.shop = shop;
	}

	@Override
	public final void onClick(View v) {
		// This only reloads the shop items; nothing here closes the dialog.
		shop.onRefresh();
	}
}
