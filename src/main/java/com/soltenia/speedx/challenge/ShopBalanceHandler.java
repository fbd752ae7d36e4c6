/*
 * Runs shop updates on the UI thread, keyed by the message's what field. Code 1 reports a changed
 * upgrade level: it refreshes the balance text, passes the upgrade's nameKey and the level in arg1
 * to the activity, and redraws the list. Code 2 reports a changed balance and refreshes only while
 * the shop is showing. Any other code is ignored.
 */
package com.soltenia.speedx.challenge;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.soltenia.speedx.R;
import com.soltenia.speedx.gamedata.LevelInfo;
import com.soltenia.speedx.gamedata.Prefs;

/**
 * Handles levels and balance update messages on the UI thread.
 */
final class ShopBalanceHandler extends Handler {
	final ShopDialog shop;
	
	ShopBalanceHandler(ShopDialog shop) {
		this.shop = shop;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		Resources resources = shop.gameActivity.getResources();
		switch(msg.what) {
			case 1: {
				// upgrade level changed
				TextView balanceView = (TextView)shop.findViewById(R.id.balance);
				balanceView.setText(resources.getString(R.string.current_balance,
						Prefs.getPouch().getBalance()));
				// report to active game that upgrade was changed
				shop.gameActivity.onUpgradeChanged(((LevelInfo)msg.obj).nameKey, msg.arg1);
				shop.adapter.notifyDataSetChanged();
				break;
			}
			// Unlike code 1, this case does nothing while the shop is hidden.
			case 2:
				// balance changed
				if(shop.isShowing()) {
					TextView balanceView = (TextView)shop.findViewById(R.id.balance);
					balanceView.setText(resources.getString(R.string.current_balance,
							Prefs.getPouch().getBalance()));
					shop.adapter.notifyDataSetChanged();
				}
				break;
		}
	}
}
