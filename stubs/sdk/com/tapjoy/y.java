/*
 * Stand-in for the Tapjoy SDK's tap-points listener (com.tapjoy.y, named as the program spells it),
 * written from the program's implementation. e.a(y) calls a(int) with the points, or a(String)
 * with an error before Tapjoy is connected.
 */
package com.tapjoy;

public interface y {
  void a(String error);

  void a(int points);
}
