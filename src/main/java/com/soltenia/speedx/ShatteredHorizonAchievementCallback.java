/*
 * Reconciles a loaded OpenFeint achievement with a local threshold. A server percentComplete above
 * it sets shatteredHorizonProgress and saves it to default shared preferences; otherwise the
 * server is sent the threshold.
 */
package com.soltenia.speedx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.openfeint.api.resource.Achievement;

final class ShatteredHorizonAchievementCallback extends Achievement.LoadCB {
  final GameActivity activity;
  final Achievement achievement;
  final float threshold;
  
  ShatteredHorizonAchievementCallback(GameActivity activity,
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
      // Progress is ten times the percent, truncated, so 7.25 becomes 72.
      activity.shatteredHorizonProgress = (int) (achievement.percentComplete * 10);
      SharedPreferences.Editor editor =
        PreferenceManager.getDefaultSharedPreferences(activity).edit();
      editor.putInt(activity.getString(R.string.key_shattered_horizon),
                    activity.shatteredHorizonProgress);
      editor.commit();
    } else {
      // No callback is passed for the update.
      achievement.updateProgression(threshold, null);
    }
  }
}
