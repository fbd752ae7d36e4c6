/*
 * Stand-in for a Tapjoy SDK set-up call (com.tapjoy.x, named as the program spells it), written
 * from the program's call. The program calls a() before connecting; the stand-in needs no set-up.
 */
package com.tapjoy;

public final class x {
  private x() {
  }

  public static void a() {
  }
}
