/*
 * When run, opens a CoinsShopDialog on the activity, then sets its balance bar visible or hidden
 * from showBalance once the dialog is shown.
 */
package com.soltenia.speedx;

import com.soltenia.speedx.challenge.CoinsShopDialog;

final class OpenStoreTask implements Runnable {
	final GameActivity activity;
	final boolean showBalance;

	OpenStoreTask(GameActivity a, boolean showBalance) {
		activity = a;
		this.showBalance = showBalance;
	}

	@Override
	public void run() {
		CoinsShopDialog shop = new CoinsShopDialog(activity);
		shop.show();
		shop.setBalanceBarVisible(showBalance);
	}
}
