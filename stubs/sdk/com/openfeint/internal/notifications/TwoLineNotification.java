/*
 * Stand-in for the OpenFeint SDK's two-line in-game notification
 * (com.openfeint.internal.notifications.TwoLineNotification), written from the program's calls.
 * show asks the installed Notification.Delegate and records each notification it lets through.
 * Test hook: shown() lists them, oldest first.
 */
package com.openfeint.internal.notifications;

import com.openfeint.api.Notification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TwoLineNotification extends Notification {
  private static final List<TwoLineNotification> shown = new ArrayList<TwoLineNotification>();
  public final String title;
  public final String text;
  public final String drawable;

  private TwoLineNotification(String title, String text, String drawable, Category category,
      Map userData) {
    super(category, userData);
    this.title = title;
    this.text = text;
    this.drawable = drawable;
  }

  public static void show(String title, String text, String drawable, Category category,
      Type type) {
    showWithData(title, text, drawable, category, null);
  }

  /** Shows a notification that carries user data (for the other stand-in classes). */
  public static void showWithData(String title, String text, String drawable, Category category,
      Map userData) {
    TwoLineNotification n = new TwoLineNotification(title, text, drawable, category, userData);
    Notification.Delegate d = Notification.getDelegate();
    if (d == null || d.canShowNotification(n)) {
      synchronized (shown) {
        shown.add(n);
      }
    }
  }

  public static List<TwoLineNotification> shown() {
    return shown;
  }
}
