/*
 * Stand-in for the OpenFeint SDK's account delegate (com.openfeint.api.OpenFeintDelegate), written
 * from the program's subclass. OpenFeint calls: showCustomApprovalFlow from initialize,
 * userLoggedIn / onNetworkError from userApprovedFeint, userLoggedOut from logoutUser, and
 * onDashboardDisappear when the Dashboard closes.
 */
package com.openfeint.api;

import android.content.Context;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

public abstract class OpenFeintDelegate {
  /** Returns whether the program ran its own approval flow; the base runs none. */
  public boolean showCustomApprovalFlow(Context context) {
    return false;
  }

  public void userLoggedIn(CurrentUser user) {
  }

  public void userLoggedOut(User user) {
  }

  public void onNetworkError() {
  }

  public void onDashboardDisappear() {
  }

  public void onDisableFeintRequest() {
  }
}
