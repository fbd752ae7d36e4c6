/*
 * Stand-in for the Tapjoy SDK's device id (com.tapjoy.aa, named as the program spells it), written
 * from the program's calls. a(Context) makes a random id on first use and keeps it in the app's
 * preferences, so it is stable for the install.
 */
package com.tapjoy;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class aa {
  private aa() {
  }

  public static synchronized String a(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("tapjoy", Context.MODE_PRIVATE);
    String id = prefs.getString("device_id", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      prefs.edit().putString("device_id", id).commit();
    }
    return id;
  }
}
