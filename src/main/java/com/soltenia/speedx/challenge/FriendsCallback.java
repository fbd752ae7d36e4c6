/*
 * Receives the result of the friend request and posts it to the UI thread, as FriendsLoadedTask on
 * success or FriendsFailedTask on failure, since both tasks change the dialog's views.
 */
package com.soltenia.speedx.challenge;

import com.openfeint.api.resource.User.GetFriendsCB;

import java.util.List;

final class FriendsCallback extends GetFriendsCB {
	final ChooseContestantDialog dialog;

	FriendsCallback(final ChooseContestantDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onSuccess(final List users) {
		dialog.gameActivity.runOnUiThread(new FriendsLoadedTask(this, users));
	}

	@Override
	public final void onFailure(final String error) {
		dialog.gameActivity.runOnUiThread(new FriendsFailedTask(this, error));
	}
}
