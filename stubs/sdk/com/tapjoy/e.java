/*
 * Stand-in for the Tapjoy SDK's connect facade (com.tapjoy.e, named as the program spells it),
 * written from the program's calls. No network. a(Context, id, secret) connects; until then the
 * requests fail. A banner or featured app is delivered only when a test gave one (each is
 * delivered once); otherwise a banner request reports failure and a featured-app request gets no
 * answer. Tap points start at 0 and only a test adds any; the offer wall (b) is only recorded.
 * Test hooks (the program never calls them): giveBanner, giveFeaturedApp, addPoints,
 * offerWallShown, reset.
 */
package com.tapjoy;

import android.content.Context;
import android.view.View;

import java.util.LinkedList;

public final class e {
  private static final LinkedList<View> banners = new LinkedList<View>();
  private static final LinkedList<t> featuredApps = new LinkedList<t>();
  private static Context context;
  private static int points;
  private static int offerWalls;

  private e() {
  }

  /** Kept for the program's calls; the stand-in has no instance to fetch. */
  public static void a() {
  }

  public static synchronized void a(Context ctx, String appId, String secretKey) {
    context = ctx;
  }

  /** Requests a banner. */
  public static void a(m listener) {
    View banner;
    synchronized (e.class) {
      banner = context == null ? null : banners.poll();
    }
    if (banner == null) {
      listener.a();
    } else {
      listener.a(banner);
    }
  }

  /** Requests the featured app. */
  public static void a(s listener) {
    t app;
    synchronized (e.class) {
      app = context == null ? null : featuredApps.poll();
    }
    if (app != null) {
      listener.a(app);
    }
  }

  /** Asks for the tap points. */
  public static void a(y listener) {
    boolean connected;
    int p;
    synchronized (e.class) {
      connected = context != null;
      p = points;
    }
    if (connected) {
      listener.a(p);
    } else {
      listener.a("Not connected");
    }
  }

  /** Shows the offer wall. */
  public static synchronized void b() {
    offerWalls++;
  }

  public static synchronized void giveBanner(View banner) {
    banners.add(banner);
  }

  public static synchronized void giveFeaturedApp(t app) {
    featuredApps.add(app);
  }

  public static synchronized void addPoints(int amount) {
    points += amount;
  }

  public static synchronized int offerWallShown() {
    return offerWalls;
  }

  public static synchronized void reset() {
    banners.clear();
    featuredApps.clear();
    context = null;
    points = 0;
    offerWalls = 0;
  }
}
