/*
 * Stand-in for the OpenFeint SDK's achievement (com.openfeint.api.resource.Achievement), written
 * from the program's calls. Progress is kept in memory for each logged-in player; reaching 100
 * percent unlocks the achievement and shows an Achievement notification carrying it as user data
 * "achievement". Without a logged-in player, load and updateProgression do nothing.
 */
package com.openfeint.api.resource;

import com.openfeint.api.Notification;
import com.openfeint.api.OpenFeint;
import com.openfeint.internal.notifications.TwoLineNotification;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Achievement {
  /** Told when load has filled in the progress. */
  public abstract static class LoadCB {
    public abstract void onSuccess();
  }

  /** Told when updateProgression has stored the progress. */
  public abstract static class UpdateProgressionCB {
    public abstract void onSuccess(boolean complete);
  }

  private static final Map<String, Float> progress = new HashMap<String, Float>();
  public float percentComplete;
  public boolean isUnlocked;
  private final String id;

  public Achievement(String achievementId) {
    id = achievementId;
  }

  private static String key(String achievementId) {
    CurrentUser user = OpenFeint.getCurrentUser();
    return user == null ? null : user.userID() + "/" + achievementId;
  }

  public void load(LoadCB cb) {
    synchronized (progress) {
      String key = key(id);
      if (key == null) {
        return;
      }
      Float stored = progress.get(key);
      percentComplete = stored == null ? 0f : stored;
      isUnlocked = percentComplete >= 100f;
    }
    cb.onSuccess();
  }

  public void updateProgression(float percent, UpdateProgressionCB cb) {
    boolean unlocked;
    synchronized (progress) {
      String key = key(id);
      if (key == null) {
        return;
      }
      Float stored = progress.get(key);
      boolean wasUnlocked = stored != null && stored >= 100f;
      percentComplete = Math.max(percent, stored == null ? 0f : stored);
      progress.put(key, percentComplete);
      isUnlocked = percentComplete >= 100f;
      unlocked = isUnlocked && !wasUnlocked;
    }
    if (unlocked) {
      TwoLineNotification.showWithData("Achievement unlocked", id, null,
          Notification.Category.Achievement, Collections.singletonMap("achievement", this));
    }
    if (cb != null) {
      cb.onSuccess(isUnlocked);
    }
  }

  /** Forgets all progress (called by OpenFeint.reset). */
  public static void reset() {
    synchronized (progress) {
      progress.clear();
    }
  }
}
