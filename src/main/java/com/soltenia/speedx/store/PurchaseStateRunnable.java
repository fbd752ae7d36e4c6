/*
 * Carries one billing result onto StoreBaseCallbacks' handler thread, where run hands the product
 * id and purchased flag to applyPurchase.
 */
package com.soltenia.speedx.store;

final class PurchaseStateRunnable implements Runnable {
    final StoreBaseCallbacks owner;
    final String productId;
    final boolean purchased;

    PurchaseStateRunnable(StoreBaseCallbacks owner, String productId, boolean purchased) {
        this.owner = owner;
        this.productId = productId;
        this.purchased = purchased;
    }

    @Override
    public final void run() {
        owner.applyPurchase(productId, purchased);
    }
}
