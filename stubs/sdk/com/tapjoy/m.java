/*
 * Stand-in for the Tapjoy SDK's banner listener (com.tapjoy.m, named as the program spells it),
 * written from the program's implementation. e.a(m) calls a() when no banner is given, a(View)
 * with the banner otherwise.
 */
package com.tapjoy;

import android.view.View;

public interface m {
  void a();

  void a(View banner);
}
