/*
 * Stand-in for the OpenFeint SDK's sign-in service (com.openfeint.api.OpenFeint), written from the
 * program's calls. No network: it keeps a directory of players in memory.
 * A player is logged in only after the approval flow: initialize asks the delegate's
 * showCustomApprovalFlow, whose call to userApprovedFeint logs in this device's player.
 * Test hooks (the program never calls them): registerPlayer, addFriend, and reset, which also
 * clears achievements, notifications and the dashboard.
 */
package com.openfeint.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;
import com.openfeint.internal.notifications.TwoLineNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OpenFeint {
  private static final Map<String, String> names = new HashMap<String, String>();
  private static final Map<String, List<String>> friends = new HashMap<String, List<String>>();
  private static String deviceAccount;
  private static Context context;
  private static OpenFeintDelegate delegate;
  private static CurrentUser currentUser;

  private OpenFeint() {
  }

  /** Starts the service for the program and runs the approval flow through the delegate. */
  public static synchronized void initialize(Context ctx, OpenFeintDelegate d) {
    context = ctx.getApplicationContext();
    delegate = d;
    d.showCustomApprovalFlow(ctx);
  }

  /** The user approved: logs in this device's player, if any was registered. */
  public static void userApprovedFeint() {
    OpenFeintDelegate d;
    CurrentUser user = null;
    synchronized (OpenFeint.class) {
      d = delegate;
      if (d == null) {
        return;
      }
      if (isNetworkConnected() && deviceAccount != null) {
        user = currentUser = new CurrentUser(deviceAccount, names.get(deviceAccount));
      }
    }
    if (!isNetworkConnected()) {
      d.onNetworkError();
    } else if (user != null) {
      d.userLoggedIn(user);
    }
  }

  public static void logoutUser() {
    OpenFeintDelegate d;
    User user;
    synchronized (OpenFeint.class) {
      d = delegate;
      user = currentUser;
      currentUser = null;
    }
    if (d != null && user != null) {
      d.userLoggedOut(user);
    }
  }

  /** Asks the device (through the context given to initialize) whether a network is up. */
  public static synchronized boolean isNetworkConnected() {
    if (context == null) {
      return false;
    }
    ConnectivityManager cm =
      (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /** The logged-in player, or null. */
  public static synchronized CurrentUser getCurrentUser() {
    return currentUser;
  }

  /** The delegate given to initialize (for the other stand-in classes). */
  public static synchronized OpenFeintDelegate delegate() {
    return delegate;
  }

  /** The registered friends of a registered player, or null for an unknown player. */
  public static synchronized List<User> friendsOf(String userId) {
    if (!names.containsKey(userId)) {
      return null;
    }
    List<User> list = new ArrayList<User>();
    List<String> ids = friends.get(userId);
    if (ids != null) {
      for (String id : ids) {
        User u = new User(id);
        u.name = names.get(id);
        list.add(u);
      }
    }
    return list;
  }

  /** Test hook: registers a player; the first one registered is this device's account. */
  public static synchronized void registerPlayer(String userId, String name) {
    names.put(userId, name);
    if (deviceAccount == null) {
      deviceAccount = userId;
    }
  }

  /** Test hook: makes two registered players friends of each other. */
  public static synchronized void addFriend(String userId, String friendId) {
    for (String[] pair : new String[][] {{userId, friendId}, {friendId, userId}}) {
      List<String> list = friends.get(pair[0]);
      if (list == null) {
        friends.put(pair[0], list = new ArrayList<String>());
      }
      list.add(pair[1]);
    }
  }

  /** Test hook: forgets all players, the login, the delegate and what was shown. */
  public static synchronized void reset() {
    names.clear();
    friends.clear();
    deviceAccount = null;
    context = null;
    delegate = null;
    currentUser = null;
    Notification.setDelegate(null);
    TwoLineNotification.shown().clear();
    com.openfeint.api.ui.Dashboard.close();
    com.openfeint.api.resource.Achievement.reset();
    com.openfeint.internal.OpenFeintInternal.getInstance().offlineNotifications.clear();
  }
}
