package com.soltenia.speedx.store;

import android.app.Activity;
import android.os.Handler;

import com.android.vending.billing.MarketBillingService;
import com.soltenia.speedx.gamedata.Prefs;

/**
 * Observes the billing service for the store's purchases. A paid credit pack goes into the pouch,
 * and the remove-ads item adds ad-free time and then calls refreshAdFree. setProcessing(true)
 * opens each request, and setProcessing(false) closes it once the answer has been handled on the
 * handler's thread.
 */
public abstract class StoreBaseCallbacks implements MarketBillingService.PurchaseObserver {

    private final Activity activity;
    private final Handler handler;

    public StoreBaseCallbacks(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public final void requestPurchase(String productId) {
        setProcessing(true);
        MarketBillingService.requestPurchase(activity, productId, this);
    }

    @Override
    public final void onPurchaseStateChange(String productId, boolean purchased) {
        handler.post(new PurchaseStateRunnable(this, productId, purchased));
    }

    final void applyPurchase(String productId, boolean purchased) {
        if (purchased) {
            if (StoreCatalog.isRemoveAds(productId)) {
                Prefs.addAdFreeTime(1);
                refreshAdFree();
            } else {
                Prefs.getPouch().addCredits(StoreCatalog.find(productId).credits);
            }
        }
        setProcessing(false);
    }

    public void setProcessing(boolean processing) {
    }

    public void refreshAdFree() {
    }
}
