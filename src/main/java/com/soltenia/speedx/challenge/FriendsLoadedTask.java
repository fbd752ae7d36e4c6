/*
 * Runs on the UI thread with the friend list. It fades out the progress view, then shows the
 * no-friends message or adds each user wrapped in a UserItem.
 */
package com.soltenia.speedx.challenge;

import android.view.View;

import com.soltenia.speedx.R;
import com.openfeint.api.resource.User;

import java.util.List;

final class FriendsLoadedTask implements Runnable {
	final FriendsCallback callback;
	final List friends;

	FriendsLoadedTask(final FriendsCallback callback, final List users) {
		this.callback = callback;
		this.friends = users;
	}

	@Override
	public final void run() {
		callback.dialog.findViewById(R.id.progress).startAnimation(callback.dialog.fadeAnimation);

		// refreshFriends cleared the adapter beforehand, so it ends up holding just this result;
		// each element is cast to User.
		if (friends.isEmpty()) {
			callback.dialog.findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
		} else {
			for (final Object o : friends) {
				callback.dialog.friendsAdapter.add(new UserItem((User) o));
			}
		}
	}
}
