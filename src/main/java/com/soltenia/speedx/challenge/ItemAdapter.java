/*
 * Feeds the coins shop list: row 0 is the dialog's freeCredits marker, and later rows are the
 * catalog items shifted by one. getView inflates a shop_item row only when no recycled view is
 * given, then fills it in one of two branches. Each branch sets every field the other touches, so
 * a recycled row never keeps the other kind's text, color, icon or price.
 */
package com.soltenia.speedx.challenge;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenia.speedx.R;
import com.soltenia.speedx.store.StoreCatalog;
import com.soltenia.speedx.store.StoreItem;

// Items list adapter
final class ItemAdapter
extends BaseAdapter {

    final CoinsShopDialog dialog;

    private StoreItem[] items;
    
    public ItemAdapter(CoinsShopDialog dialog, StoreItem... items) {
        this.dialog = dialog;
        this.items = items;
    }
    
    // Overrides BaseAdapter 

    public final int getCount() {
        // One extra row holds the free credits: three catalog items give a count of 4, with
        // positions 0 to 3.
        return items.length + 1;
    }

    public final Object getItem(int position) {
        // Position 0 is the marker, and position 2 returns items[1].
        return (0 == position) ? dialog.freeCredits : items[position - 1];
    }

    public final long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        StoreItem item = (StoreItem) getItem(position);
        // Fonts are set only on fresh inflation, because a recycled row already carries them.
        if (null == convertView) {
            convertView = dialog.getLayoutInflater().inflate(
                R.layout.shop_item, null
            );
            ((TextView)convertView.findViewById(R.id.textView1)).
                setTypeface(dialog.titleTypeface);
            ((TextView)convertView.findViewById(R.id.price)).
            setTypeface(dialog.titleTypeface);
        }
        
        // An identity comparison with the dialog's own instance picks the free-credits layout.
        if (dialog.freeCredits == item) {
            ((TextView)convertView.findViewById(R.id.textView1)).setTextColor(
                Color.rgb(0xff, 0xaf, 0x26)
            );
            ((TextView)convertView.findViewById(R.id.textView1)).setText(
                R.string.item_free_credits
            );
            
            final TextView text2 = (TextView)convertView.findViewById(R.id.textView2); 
            text2.setText(R.string.free_credits_descrition);
            text2.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
            ((ImageView) convertView.findViewById(R.id.imageView1)).
                setImageResource(R.drawable.ic_tapjoy);
            // INVISIBLE hides the price but keeps its space, unlike the GONE used for a missing
            // description.
            convertView.findViewById(R.id.price).setVisibility(View.INVISIBLE);
        } else {
            ((TextView)convertView.findViewById(R.id.textView1)).setTextColor(
                Color.rgb(0xdd, 0xdd, 0xdd)
            );
            ((TextView)convertView.findViewById(R.id.textView1)).setText(
                item.getTitle(dialog.gameActivity)
            );
            
            final TextView text2 = (TextView)convertView.findViewById(R.id.textView2);
            final Context context = dialog.gameActivity;
            String descr;
            // Only the ad removal item has a description
            if (StoreCatalog.isRemoveAds(item.getId())) {
                descr = context.getResources().getString(R.string.remove_ads_description);
            } else {
                // A null descr collapses text2 with GONE below.
                descr = null;
            }
            if (descr == null) {
                text2.setVisibility(View.GONE);
            } else {
                text2.setText(descr);
                text2.setVisibility(View.VISIBLE);
            }
            convertView.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
            ((ImageView) convertView.findViewById(R.id.imageView1)).
                setImageResource(R.drawable.ic_market);
            ((TextView)convertView.findViewById(R.id.price)).setText(
                item.getPrice()
            );
            // Visibility is restored here because a recycled free-credits row may have left the
            // price invisible.
            convertView.findViewById(R.id.price).setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
