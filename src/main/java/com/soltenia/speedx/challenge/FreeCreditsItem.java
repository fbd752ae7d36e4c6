/*
 * A marker StoreItem for the coins shop's free-credits row, keeping a reference to its dialog.
 */
package com.soltenia.speedx.challenge;

import com.soltenia.speedx.store.StoreItem;

// Credits for free
final class FreeCreditsItem
extends StoreItem {
    final CoinsShopDialog dialog;

    FreeCreditsItem(CoinsShopDialog dialog) {
        this.dialog = dialog;
    }
}
