/*
 * Reacts to OpenFeint session events for the activity, dismissing its progress dialog for login,
 * logout, network error and dashboard close. Login and logout also write or remove the player id
 * and alias in default shared preferences. A login by a different user replaces the activity's
 * player and calls onPlayerChanged, while the same user only triggers a profile update through
 * BackendLink.
 */
package com.soltenia.speedx;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

final class OpenFeintDelegateImpl extends OpenFeintDelegate {
  final GameActivity activity;
  
  OpenFeintDelegateImpl(GameActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final boolean showCustomApprovalFlow(Context context) {
    System.out.println("OF -- > Custom flow");
    // Approve OpenFeint without asking the user.
    OpenFeint.userApprovedFeint();
    return true;
  }
  
  @Override
  public final void userLoggedIn(CurrentUser user) {
    activity.progressDialog.dismiss();

    SharedPreferences.Editor editor =
      PreferenceManager.getDefaultSharedPreferences(activity).edit();
    // The preferences are written before the comparison, so they hold the new user even if
    // onPlayerChanged fails.
    editor.putString("__of_player_id__", user.userID());
    editor.putString("__of_player_alias__", user.name);
    editor.commit();
    
    // equals is called on the new id, so a null playerId after logout counts as a change.
    if (!user.userID().equals(activity.playerId)) {
      activity.playerId = user.userID();
      activity.playerAlias = user.name;
      try {
        // Any failure here is swallowed; playerId and playerAlias are already updated by then.
        activity.onPlayerChanged();
      } catch (Throwable th) {
        // Ignored.
      }
    } else {
      BackendLink.getInstance().updateProfile(activity, activity.playerId, activity.playerAlias);
    }
  }
  
  @Override
  public final void userLoggedOut(User user) {
    activity.progressDialog.dismiss();
    
    SharedPreferences.Editor editor =
      PreferenceManager.getDefaultSharedPreferences(activity).edit();
    editor.remove("__of_player_id__");
    editor.remove("__of_player_alias__");
    editor.commit();
    
    // With the fields cleared, the next login by any user takes the player-changed path.
    activity.playerId = null;
    activity.playerAlias = null;
  }
  
  @Override
  public final void onNetworkError() {
    activity.progressDialog.dismiss();
  }
  
  @Override
  public final void onDashboardDisappear() {
    activity.progressDialog.dismiss();
  }
  
  @Override
  public final void onDisableFeintRequest() {
    activity.declineOpenFeint();
  }
}
