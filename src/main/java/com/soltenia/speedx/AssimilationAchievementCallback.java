/*
 * Reconciles a loaded OpenFeint achievement with a local threshold. If the server's
 * percentComplete is above it, assimilationProgress is taken from the server and saved to default
 * shared preferences; otherwise the server's progression is raised to the threshold.
 */
package com.soltenia.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.openfeint.api.resource.Achievement;

final class AssimilationAchievementCallback extends Achievement.LoadCB {
  final GameActivity activity;
  final Achievement achievement;
  final float threshold;
  
  AssimilationAchievementCallback(GameActivity activity,
                                  Achievement achievement,
                                  float threshold) {
    super();
    this.activity = activity;
    this.achievement = achievement;
    this.threshold = threshold;
  }
  
  @Override
  public final void onSuccess() {
    if (achievement.percentComplete > threshold) {
      // Progress is stored as twice the percent, truncated, so 37.6 percent becomes 75.
      activity.assimilationProgress = (int) (achievement.percentComplete * 2);
      SharedPreferences.Editor editor =
        PreferenceManager.getDefaultSharedPreferences(activity).edit();      
      editor.putInt(activity.getString(R.string.key_assimilation),
                    activity.assimilationProgress);
      editor.commit();
    } else {
      // No callback is passed, so nothing here observes the result of the update.
      achievement.updateProgression(threshold, null);
    }
  }
}
