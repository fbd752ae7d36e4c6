/*
 * Stand-in for the Tapjoy SDK's featured-app data (com.tapjoy.t, named as the program spells it),
 * written from the program's reads. A test fills one in and gives it with e.giveFeaturedApp.
 */
package com.tapjoy;

public class t {
  /** Price. */
  public String a;
  /** App name. */
  public String c;
  /** Description. */
  public String d;
  /** Reward in credits. */
  public int e;
  /** Icon URL. */
  public String f;
  /** Click URL. */
  public String g;
}
