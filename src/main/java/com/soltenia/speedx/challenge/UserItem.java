/*
 * Wraps a User for the friend list adapter, with toString giving the row text.
 */
package com.soltenia.speedx.challenge;

import com.openfeint.api.resource.User;

final class UserItem {
	public User user;

	public UserItem(final User user) {
		this.user = user;
	}

	@Override
	public final String toString() {
		return user.name;
	}
}
