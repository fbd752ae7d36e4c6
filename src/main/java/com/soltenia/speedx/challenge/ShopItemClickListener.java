package com.soltenia.speedx.challenge;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import com.soltenia.speedx.R;
import com.soltenia.speedx.gamedata.LevelInfo;
import com.soltenia.speedx.gamedata.Prefs;

/**
 * Listener invoked when list item in shop dialog is clicked.
 */
final class ShopItemClickListener implements AdapterView.OnItemClickListener {
	final ShopDialog shop;
	final Resources resources;
	
	ShopItemClickListener(ShopDialog shop, Resources resources) {
		this.shop = shop;
		this.resources = resources;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// levelInfo is stored before the balance check, so it is set even when the purchase is
		// refused.
		shop.levelInfo = (LevelInfo)parent.getItemAtPosition(position);
		int price = shop.levelInfo.getPrice();
		// A price equal to the balance is affordable. For example, a price of 50 with a balance of
		// 50 opens the confirmation.
		if(price <= Prefs.getPouch().getBalance()) {
			// show confirmation dialog
			LevelInfo upgrade = (LevelInfo)parent.getItemAtPosition(position);
			String name = upgrade.getName(resources);
			// description is obtained from string resources
			int longDescId = resources.getIdentifier(upgrade.nameKey + "_long_desc", "string",
                    "com.soltenia.speedx");
            if (0 == longDescId) {
                System.out.println("LONG DESC ID NOT FOUND: " + upgrade.nameKey);
            }
			String longDesc = resources.getString(longDescId);
			String buyText = resources.getString(R.string.alert_button_buy);
			String cancelText = resources.getString(R.string.alert_button_cancel);
			MessageDialog dialog = new MessageDialog(shop.gameActivity, name, longDesc,
					buyText, cancelText, shop);
			dialog.show();
		}
		else {
			// sign user can't buy now
			shop.gameActivity.openStore(false);
		}
	}
}
