/*
 * Stand-in for the OpenFeint SDK's logged-in player (com.openfeint.api.resource.CurrentUser),
 * written from the program's calls. Made only by the OpenFeint stand-in when a player logs in.
 */
package com.openfeint.api.resource;

public final class CurrentUser extends User {
  public CurrentUser(String userId, String name) {
    super(userId);
    this.name = name;
  }

  public String userID() {
    return resourceID();
  }
}
