/*
 * Reconciles a loaded OpenFeint achievement with a local threshold. A server percentComplete above
 * it becomes enduranceProgress and is saved to default shared preferences; otherwise the server is
 * sent the threshold.
 */
package com.soltenia.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.openfeint.api.resource.Achievement;

final class EnduranceAchievementCallback extends Achievement.LoadCB {
  final GameActivity activity;
  final Achievement achievement;
  final float threshold;
  
  EnduranceAchievementCallback(GameActivity activity, Achievement achievement, float threshold) {
    super();
    this.activity = activity;
    this.achievement = achievement;
    this.threshold = threshold;
  }
  
  @Override
  public final void onSuccess() {
    if (achievement.percentComplete > threshold) {
      // The percent is truncated, so 42.9 is stored as 42.
      activity.enduranceProgress = (int) achievement.percentComplete;
      SharedPreferences.Editor editor =
        PreferenceManager.getDefaultSharedPreferences(activity).edit();
      editor.putInt(activity.getString(R.string.key_endurance), activity.enduranceProgress);
      editor.commit();
    } else {
      // No callback is passed for the update.
      achievement.updateProgression(threshold, null);
    }
  }
}
