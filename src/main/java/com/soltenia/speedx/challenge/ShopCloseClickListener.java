package com.soltenia.speedx.challenge;

import android.view.View;

/**
 * Click listener that makes the shop reload its items.
 */
final class ShopCloseClickListener implements View.OnClickListener {
	final ShopDialog shop;
	
	ShopCloseClickListener(ShopDialog shop) {
		this.shop = shop;
	}

	@Override
	public final void onClick(View v) {
		// This only reloads the shop items; nothing here closes the dialog.
		shop.onRefresh();
	}
}
