/*
 * Stand-in for the Tapjoy SDK's featured-app listener (com.tapjoy.s, named as the program spells
 * it), written from the program's implementation. e.a(s) calls a(t) with a featured app a test gave.
 */
package com.tapjoy;

public interface s {
  void a(t app);
}
