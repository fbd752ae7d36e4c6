/*
 * Reads a JSON status object and shows two-line challenge notifications. The first is for pending
 * challenges, and the rematch text takes precedence over the direct one. The second is for
 * finished challenges, with text chosen by the sign of the prize. When prize data comes with a
 * pouch object, the pouch stored in preferences is synced with it.
 */
package com.soltenia.speedx;

import com.soltenia.speedx.gamedata.Pouch;
import com.soltenia.speedx.gamedata.Prefs;
import com.openfeint.api.Notification;
import com.openfeint.internal.notifications.TwoLineNotification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that shows notifications about pending and finished challenges
 * and syncs the received pouch.
 *
 */
final class ChallengeNotifier implements Runnable {
  final JSONObject data;
  final GameActivity activity;
  ChallengeNotifier(JSONObject data, GameActivity activity) {
    this.data = data;
    this.activity = activity;
  }
  @Override
  public final void run() {
    // Only the presence of the key enables this block; a key whose counts are zero shows nothing.
    if (data.has("directChallengesPending")) {
      int num = data.optInt("directChallengesPending");
      // A positive rematch count wins even when the direct count is zero, so at most one pending
      // notice appears. Both notices use the direct-challenges message as their second line.
      if (data.optInt("rematchChallengesPending", 0) > 0) {
        TwoLineNotification.show(
            activity.getString(R.string.rematch_challenges_pending),
            activity.getString(
                R.string.direct_challenges_pending_msg), "@drawable/of_challenges",
            Notification.Category.Challenge, Notification.Type.None);
      }
      else if (num > 0) {
        TwoLineNotification.show(
            activity.getString(R.string.direct_challenges_pending),
            activity.getString(
                R.string.direct_challenges_pending_msg), "@drawable/of_challenges",
            Notification.Category.Challenge, Notification.Type.None);
      }
    }
    
    // Example: a prize of 50 shows the won text formatted with 50. A prize of -30 shows the lost
    // text formatted with 30. A prize of 0 shows the plain finished text.
    if (data.has("finishedChallengesPrize")) {
      int prize = data.optInt("finishedChallengesPrize");
      if (prize > 0) {
        TwoLineNotification.show(
            activity.getString(
                R.string.challenges_finished_won, prize),
                activity.getString(R.string.challenges_finished_msg), "@drawable/of_challenges",
                Notification.Category.Challenge, Notification.Type.None);
      }
      else if (prize < 0) {
        TwoLineNotification.show(
            activity.getString(
                R.string.challenges_finished_lost, -prize),
                activity.getString(R.string.challenges_finished_msg), "@drawable/of_challenges",
                Notification.Category.Challenge, Notification.Type.None);
      }
      else {
        TwoLineNotification.show(
            activity.getString(R.string.challenges_finished),
            activity.getString(R.string.challenges_finished_msg), "@drawable/of_challenges",
            Notification.Category.Challenge, Notification.Type.None);
      }
      // This is nested inside the prize block, so a pouch is synced only when
      // finishedChallengesPrize is also present.
      if (data.has("pouch")) {
        Pouch up;
        try {
          up = new Pouch(data.getJSONObject("pouch"));
          
          Pouch pouch = Prefs.pouchFor(activity.getApplicationContext());
          // A malformed pouch throws JSONException, and the sync is then skipped silently.
          pouch.sync(up);
        } catch (JSONException ignored) {
        }
      }
    }
  }
}
