/*
 * Shows the player's friends so that one can be picked as the opponent for a direct challenge.
 * Each start calls refreshFriends, which clears the list and any earlier pick, shows the progress
 * view and requests the current player's friends. FriendsCallback posts FriendsLoadedTask or
 * FriendsFailedTask to the UI thread to fill the list or show the error view. Tapping a friend
 * stores it in selectedUser and dismisses the dialog, where the owner's dismiss listener reads it.
 */
package com.soltenia.speedx.challenge;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenia.speedx.GameActivity;
import com.soltenia.speedx.R;
import com.soltenia.speedx.ui.HideOnAnimationEnd;
import com.openfeint.api.resource.User;

public final class ChooseContestantDialog extends GameDialog implements AdapterView.OnItemClickListener {
	/**
	 * Holds only UserItem entries, and ArrayAdapter uses their toString for each row's text.
	 */
	ArrayAdapter friendsAdapter;
	/**
	 * Set only by tapping a row; it is cleared on each refresh, so closing the dialog without a
	 * tap leaves it null.
	 */
	User selectedUser;
	AlphaAnimation fadeAnimation;

	public ChooseContestantDialog(final GameActivity activity) {
		super(activity, false);
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final DisplayMetrics dm = new DisplayMetrics();
		gameActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setTitle(R.string.title_choose_contestant);
		setIconResource(R.drawable.ic_challenges_dlg);
		setIconVisible(true);
		final View v = LayoutInflater.from(gameActivity).inflate(R.layout.choose_contestant, null);
		final ListView list = (ListView) (v.findViewById(R.id.list));
		list.setBackgroundColor(Color.rgb(0x22, 0x22, 0x22));
		friendsAdapter = new ArrayAdapter(getContext(), R.layout.select_item);
		list.setAdapter(friendsAdapter);
		list.setOnItemClickListener(this);
		// Sizes are in scaled pixels: with scaledDensity 1.5 the content is 630 by 300 pixels.
		addContent(v, (int) (420f * dm.scaledDensity), (int) (200f * dm.scaledDensity));

		// Both result tasks use this to fade out the progress view, and the listener hides that
		// view once the fade ends.
		fadeAnimation = new AlphaAnimation(1f, 0f);
		fadeAnimation.setDuration(300);
		fadeAnimation.setAnimationListener(new HideOnAnimationEnd(findViewById(R.id.progress)));

		findViewById(R.id.error_retry).setOnClickListener(new RetryClickListener(this));
		((TextView) findViewById(R.id.empty_message)).setText(R.string.no_friends);

		((TextView) findViewById(R.id.progress_text)).setTypeface(titleTypeface);
		((TextView) findViewById(R.id.error_text)).setTypeface(titleTypeface);
		((Button) findViewById(R.id.error_retry)).setTypeface(titleTypeface);
		((TextView) findViewById(R.id.empty_message)).setTypeface(titleTypeface);
	}

	@Override
	protected final void onStart() {
		super.onStart();
		// Reloads on every start, so each showing begins with an empty list and no selection.
		refreshFriends();
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
		// position indexes the adapter directly; FriendsLoadedTask only ever adds UserItem entries
		// to it.
		selectedUser = ((UserItem) friendsAdapter.getItem(position)).user;
		dismiss();
	}

	/**
	 * Called from onStart and from the retry button, so it needs the views and adapter set up in
	 * onCreate. Clearing selectedUser first keeps an earlier pick from reaching the dismiss
	 * listener.
	 */
	final void refreshFriends() {
		selectedUser = null;
		friendsAdapter.clear();
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		findViewById(R.id.error).setVisibility(View.GONE);
		findViewById(R.id.empty_message).setVisibility(View.GONE);
		final User me = new User(gameActivity.getPlayerId());
		me.getFriends(new FriendsCallback(this));
	}
}
