/*
 * Stand-in for the OpenFeint SDK's in-game notification (com.openfeint.api.Notification), written
 * from the program's calls. Every notification is offered to the installed Delegate before it is
 * shown (see TwoLineNotification).
 */
package com.openfeint.api;

import java.util.Map;

public class Notification {
  public enum Category { Achievement, Challenge }

  public enum Type { None }

  /** Decides whether a notification may be shown. */
  public abstract static class Delegate {
    public boolean canShowNotification(Notification notification) {
      return true;
    }
  }

  private static Delegate delegate;
  private final Category category;
  private final Map userData;

  protected Notification(Category category, Map userData) {
    this.category = category;
    this.userData = userData;
  }

  public static synchronized void setDelegate(Delegate d) {
    delegate = d;
  }

  public static synchronized Delegate getDelegate() {
    return delegate;
  }

  public Category getCategory() {
    return category;
  }

  public Map getUserData() {
    return userData;
  }
}
