/*
 * Stand-in for the Android Market in-app billing service (com.android.vending.billing). No market
 * is reached: a purchase request is answered at once, unpaid, unless a test has first marked that
 * product paid with setPaid (the program never calls it). Each mark pays for one purchase.
 */
package com.android.vending.billing;

import android.content.Context;

import java.util.HashSet;

public final class MarketBillingService {

  /** Told the outcome of each purchase request. */
  public interface PurchaseObserver {
    void onPurchaseStateChange(String productId, boolean purchased);
  }

  private static final HashSet<String> paid = new HashSet<String>();

  private MarketBillingService() {
  }

  /** The real service binds through the context; the stand-in has nothing to bind. */
  public static void requestPurchase(Context context, String productId, PurchaseObserver observer) {
    boolean purchased;
    synchronized (paid) {
      purchased = paid.remove(productId);
    }
    observer.onPurchaseStateChange(productId, purchased);
  }

  public static void setPaid(String productId) {
    synchronized (paid) {
      paid.add(productId);
    }
  }
}
