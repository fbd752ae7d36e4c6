package com.soltenia.speedx;

import com.openfeint.api.Notification;
import com.openfeint.api.resource.Achievement;

final class NotificationFilter extends Notification.Delegate {
  final GameActivity activity;
  
  NotificationFilter(GameActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final boolean canShowNotification(Notification notification) {
    // Achievement notifications are shown only for unlocked achievements,
    // all others only while the activity is not stopped.
    return Notification.Category.Achievement == notification.getCategory() ?
        ((Achievement) notification.getUserData().get("achievement")).isUnlocked
      : !activity.stopped;
  }
}
