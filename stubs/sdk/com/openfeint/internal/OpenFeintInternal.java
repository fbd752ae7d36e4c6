/*
 * Stand-in for the OpenFeint SDK's internal singleton (com.openfeint.internal.OpenFeintInternal),
 * written from the program's calls. showOfflineNotification records what it was asked to show.
 * Test hook: offlineNotifications, each entry "<code>:<text>".
 */
package com.openfeint.internal;

import java.util.ArrayList;
import java.util.List;

public final class OpenFeintInternal {
  private static final OpenFeintInternal instance = new OpenFeintInternal();
  public final List<String> offlineNotifications = new ArrayList<String>();

  private OpenFeintInternal() {
  }

  public static OpenFeintInternal getInstance() {
    return instance;
  }

  public synchronized void showOfflineNotification(int code, String text) {
    offlineNotifications.add(code + ":" + text);
  }
}
