package com.soltenia.speedx.store;

import com.soltenia.speedx.R;

/**
 * The products sold for real money: credit packs and the removal of ads.
 */
public final class StoreCatalog {

    private static final String REMOVE_ADS = "remove_ads";

    private static final StoreItem[] items = {
        new StoreItem("credits_100", 100, R.string.item_price, "$0.99"),
        new StoreItem("credits_250", 250, R.string.item_price, "$1.99"),
        new StoreItem("credits_600", 600, R.string.item_price, "$3.99"),
        new StoreItem(REMOVE_ADS, 0, R.string.title_remove_ads, "$1.99"),
    };

    public static StoreItem[] items() {
        return items.clone();
    }

    public static boolean isRemoveAds(String id) {
        return REMOVE_ADS.equals(id);
    }

    /**
     * Returns null for an id that is not sold here.
     */
    static StoreItem find(String id) {
        for (StoreItem item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }
}
