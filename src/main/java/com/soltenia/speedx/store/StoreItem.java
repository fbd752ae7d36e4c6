package com.soltenia.speedx.store;

import android.content.Context;

/**
 * A product of the in-app store: its billing id, the credits it puts into the pouch, a title
 * string formatted with those credits, and the price shown beside it.
 */
public class StoreItem {

    private final String id;
    final int credits;
    private final int titleId;
    private final String price;

    /**
     * For rows that are not billing products, such as the free credits row.
     */
    protected StoreItem() {
        this(null, 0, 0, null);
    }

    StoreItem(String id, int credits, int titleId, String price) {
        this.id = id;
        this.credits = credits;
        this.titleId = titleId;
        this.price = price;
    }

    public final String getId() {
        return id;
    }

    public final CharSequence getTitle(Context context) {
        return context.getString(titleId, credits);
    }

    public final CharSequence getPrice() {
        return price;
    }
}
