/*
 * Stand-in for the Zeemote controller SDK's settings storage (com.zeemote.zc.AndroidApplicationStorage),
 * written from the program's calls. It keeps the last connected device in the app's preferences,
 * which is what makes auto-connect possible.
 */
package com.zeemote.zc;

import android.content.Context;
import android.content.SharedPreferences;

public final class AndroidApplicationStorage {
  private final SharedPreferences prefs;

  private AndroidApplicationStorage(Context context) {
    prefs = context.getSharedPreferences("zeemote", Context.MODE_PRIVATE);
  }

  public static AndroidApplicationStorage getStorage(Context context) {
    return new AndroidApplicationStorage(context);
  }

  public String getLastDevice() {
    return prefs.getString("last_device", null);
  }

  public void setLastDevice(String deviceName) {
    prefs.edit().putString("last_device", deviceName).commit();
  }
}
