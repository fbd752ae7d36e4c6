/*
 * Stand-in for the OpenFeint SDK's player resource (com.openfeint.api.resource.User), written from
 * the program's calls. Friends come from the players registered with the OpenFeint stand-in.
 */
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

import java.util.List;

public class User {
  /** Receives the result of getFriends. */
  public abstract static class GetFriendsCB {
    public abstract void onSuccess(List users);

    public abstract void onFailure(String error);
  }

  public String name;
  private final String id;

  public User(String userId) {
    id = userId;
  }

  public String resourceID() {
    return id;
  }

  /** Answers at once: the registered friends (Users with names), or a failure for an unknown player. */
  public void getFriends(GetFriendsCB cb) {
    List<User> list = OpenFeint.friendsOf(id);
    if (list == null) {
      cb.onFailure("Unknown user " + id);
    } else {
      cb.onSuccess(list);
    }
  }
}
