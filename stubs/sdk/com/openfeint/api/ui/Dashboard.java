/*
 * Stand-in for the OpenFeint SDK's dashboard (com.openfeint.api.ui.Dashboard), written from the
 * program's calls. open records that the dashboard is showing; nothing is drawn.
 * Test hooks: isOpen, and close, which tells the delegate onDashboardDisappear as a user's
 * leaving the dashboard would.
 */
package com.openfeint.api.ui;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;

public final class Dashboard {
  private static boolean open;

  private Dashboard() {
  }

  public static synchronized void open() {
    open = true;
  }

  public static synchronized boolean isOpen() {
    return open;
  }

  public static void close() {
    synchronized (Dashboard.class) {
      if (!open) {
        return;
      }
      open = false;
    }
    OpenFeintDelegate d = OpenFeint.delegate();
    if (d != null) {
      d.onDashboardDisappear();
    }
  }
}
