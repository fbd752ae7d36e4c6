/*
 * Shows every upgrade from UpgradeTable in the shop list, by position. Each call asks UpgradeTable
 * again instead of keeping a copy, so notifyDataSetChanged picks up new levels and balances. Rows
 * of complete or maxed upgrades are disabled. getView fills each row with a price, coloured red
 * when it is more than the pouch balance, a mask, a name, a description and an icon looked up by
 * nameKey, and one marker per level.
 */
package com.soltenia.speedx.challenge;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenia.speedx.R;
import com.soltenia.speedx.gamedata.LevelInfo;
import com.soltenia.speedx.gamedata.Prefs;
import com.soltenia.speedx.gamedata.UpgradeTable;

/**
 * Retrieves list of available upgrades to shop list view. These come all with progress images,
 * so have to override default array rendering.
 */
final class UpgradeAdapter extends BaseAdapter {
	final ShopDialog shop;

	UpgradeAdapter(ShopDialog shop) {
		this.shop = shop;
	}
	
	@Override
	public final boolean areAllItemsEnabled() {
		// Must be false because isEnabled differs from row to row.
		return false;
	}

	@Override
	public final boolean isEnabled(int position) {
		// A row is disabled once the upgrade is complete or at its maximum level, and ListView
		// then sends no clicks for it to ShopItemClickListener.
		LevelInfo info = UpgradeTable.getUpgrade(position);
		return !info.isComplete() && !info.isMaxLevel();
	}

	@Override
	public final int getCount() {
		return UpgradeTable.getUpgradeCount();
	}

	@Override
	public final Object getItem(int position) {
		return UpgradeTable.getUpgrade(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		// Fonts are applied only to newly inflated rows; recycled rows keep them.
		if(null == view) {
			view = shop.getLayoutInflater().inflate(R.layout.upgrade_item, null);
			// override fonts
			((TextView)view.findViewById(R.id.name)).setTypeface(shop.titleTypeface);
			((TextView)view.findViewById(R.id.price)).setTypeface(shop.titleTypeface);
		    ((TextView)view.findViewById(R.id.locked)).setTypeface(shop.titleTypeface);
		}
		Resources resources = shop.getContext().getResources();
		LevelInfo info = UpgradeTable.getUpgrade(position);
		// resources are loaded "by hand" to get individual texts
		if(info.isMaxLevel()) {
			((TextView)view.findViewById(R.id.price)).setText(R.string.item_price_maxed);
		}
		else {
			((TextView)view.findViewById(R.id.price)).setText(resources.getString(R.string.item_price,
					info.getPrice()));
		    // The colour is set in both branches because rows are recycled; for example, a price
		    // of 500 against a balance of 300 shows red, and 300 against 500 shows the default
		    // text colour.
		    if(info.getPrice() > Prefs.getPouch().getBalance()) {
			    ((TextView)view.findViewById(R.id.price)).setTextColor(Color.rgb(170, 34, 34));
		    }
		    else {
			    ((TextView)view.findViewById(R.id.price)).setTextColor(
                        resources.getColorStateList(android.R.color.primary_text_dark));
		    }
		}
		// if no levels left, show "disabled" bar
		if(info.isComplete()) {
		    // The mask is also hidden again in the else branch, so a recycled row does not keep
		    // the mask of an earlier complete item.
		    view.findViewById(R.id.mask).setVisibility(View.VISIBLE);
		}
		else {
		    view.findViewById(R.id.mask).setVisibility(View.INVISIBLE);
		}
    	((TextView)view.findViewById(R.id.name)).setText(info.getName(resources));
    	TextView descView = (TextView)view.findViewById(R.id.desc);
        // description is obtained from string resources
        int id = resources.getIdentifier(info.nameKey + "_desc", "string", "com.soltenia.speedx");
        // For a nameKey of x, the text is the string resource x_desc; an id of 0 is only printed,
        // and the lookup still goes on with it.
        if(0 == id) System.out.println("DESC ID NOT FOUND: " + info.nameKey);
    	descView.setText(resources.getString(id));
    	ImageView iconView = (ImageView)view.findViewById(R.id.icon);
        // The icon follows the same pattern, using the drawable named ic_x for a nameKey of x.
        id = resources.getIdentifier("ic_" + info.nameKey, "drawable", "com.soltenia.speedx");
        if(0 == id) System.out.println("ICON ID NOT FOUND: " + info.nameKey);
    	iconView.setImageDrawable(resources.getDrawable(id));
		// initialize level markers and set them accordingly
		for(int i=0; i<ShopDialog.levelIds.length; i++) {
            // Worked example with five marker ids, maxLevel 3 and level 1: marker 1 shows
            // level_on, markers 2 and 3 show level_off, and markers 4 and 5 are GONE.
            if(i+1 > info.maxLevel) {
                // marker beyond the item's maximum level is hidden
                view.findViewById(ShopDialog.levelIds[i]).setVisibility(View.GONE);
            }
            else {
                // Visibility is set again here because a recycled row may have had this marker
                // hidden for an item with fewer levels.
                view.findViewById(ShopDialog.levelIds[i]).setVisibility(View.VISIBLE);
                if(i+1 <= info.level) {
                    ((ImageView)view.findViewById(ShopDialog.levelIds[i])).
                        setImageResource(R.drawable.level_on);
                }
                else {
                    ((ImageView)view.findViewById(ShopDialog.levelIds[i])).
                        setImageResource(R.drawable.level_off);
                }
            }
		}
		return view;
	}
}
