/*
 * Stand-in for the madvertise SDK's ad (a.a.a.a.a_2, named as the program spells it), written from
 * the program's calls. No network: a(context, settings, callback) hands the callback the next ad
 * a test gave, or, without one, an ad that is not loaded (no fill).
 * Test hooks (the program never calls them): the public constructor, give, reset.
 */
package a.a.a.a;

import android.content.Context;

import java.util.LinkedList;

public final class a_2 {
  private static final LinkedList<a_2> given = new LinkedList<a_2>();
  private final String clickUrl;
  private final String imageUrl;
  private final int width;
  private final int height;
  private final boolean loaded;

  /** A loaded ad: its click URL, image URL and size in pixels. */
  public a_2(String clickUrl, String imageUrl, int width, int height) {
    this(clickUrl, imageUrl, width, height, true);
  }

  private a_2(String clickUrl, String imageUrl, int width, int height, boolean loaded) {
    this.clickUrl = clickUrl;
    this.imageUrl = imageUrl;
    this.width = width;
    this.height = height;
    this.loaded = loaded;
  }

  /** Requests an ad. */
  public static void a(Context context, d settings, c callback) {
    a_2 ad;
    synchronized (given) {
      ad = given.poll();
    }
    callback.a(ad != null ? ad : new a_2(null, null, 0, 0, false));
  }

  /** Click URL. */
  public String a() {
    return clickUrl;
  }

  /** Image URL. */
  public String b() {
    return imageUrl;
  }

  /** Whether an ad was loaded. */
  public boolean c() {
    return loaded;
  }

  /** Ad box width. */
  public int d() {
    return width;
  }

  /** Ad box height. */
  public int e() {
    return height;
  }

  /** Image width. */
  public int f() {
    return width;
  }

  /** Image height. */
  public int g() {
    return height;
  }

  public static void give(a_2 ad) {
    synchronized (given) {
      given.add(ad);
    }
  }

  public static void reset() {
    synchronized (given) {
      given.clear();
    }
  }
}
