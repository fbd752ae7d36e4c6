/*
 * Runs on the UI thread after the friend request fails. It fades out the progress view and shows
 * the error view, next to which the dialog's retry button calls refreshFriends.
 */
package com.soltenia.speedx.challenge;

import android.view.View;

import com.soltenia.speedx.R;

final class FriendsFailedTask implements Runnable {
	final FriendsCallback callback;
	final String message;

	FriendsFailedTask(final FriendsCallback callback, final String message) {
		this.callback = callback;
		this.message = message;
	}

	@Override
	public final void run() {
		final ChooseContestantDialog dialog = callback.dialog;
		
		dialog.findViewById(R.id.progress).startAnimation(dialog.fadeAnimation);
		dialog.findViewById(R.id.error).setVisibility(View.VISIBLE);
	}
}
