/*
 * Turns a JSON history response into ChallengeItem rows and appends them to the adapter. Each
 * challenge's status, background and joinability are judged from the current player's side, as
 * contender or contestant. Items are gathered apart and added only after every entry parses, so
 * one bad entry discards the whole response and shows the error view. In every case the progress
 * view fades out, and the list is redrawn and animated.
 */
package com.soltenia.speedx.challenge;

import android.content.res.Resources;
import android.view.View;

import com.soltenia.speedx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class HistoryResponseHandler implements Runnable {
	final HistoryAdapter adapter;
	final JSONObject json;

	HistoryResponseHandler(final HistoryAdapter adapter, final JSONObject json) {
		this.adapter = adapter;
		this.json = json;
	}

	@Override
	public final void run() {
		try {
			// Kept apart from adapter.entries, so a failure part way through adds nothing.
			final List<ChallengeItem> newEntries = new ArrayList<ChallengeItem>();
			final String myId = adapter.dialog.gameActivity.getPlayerId();
			final Resources res = adapter.dialog.gameActivity.getResources();
			final JSONArray array = json.getJSONArray("challenges");
			final int len = array.length();

			for (int i = 0; i < len; ++i) {
				final JSONObject obj = array.getJSONObject(i);
				final ChallengeItem item = new ChallengeItem();
				final String userId;

				final String contender = obj.getString("contender");
				// optString yields an empty string when the key is absent.
				final String contestant = obj.optString("contestant");

				item.id = obj.getLong("id");
				item.isJoinable = false;

				if (myId.equals(contender)) {
					// Without contestantResult the item is pending, with no user id and an alias
					// that defaults to "?".
					if (!obj.has("contestantResult")) {
						item.status = res.getString(R.string.challenges_history_status_pending);
						userId = null;
						item.userName = obj.optString("contestantAlias", "?");
					} else {
						final int myResult = obj.getInt("contenderResult");
						final int opResult = obj.getInt("contestantResult");
						userId = contestant;

						// The higher result wins: with contenderResult 120 and contestantResult
						// 150 the contender sees a loss. Only the losing side gets isJoinable, and
						// ties get no background.
						if (myResult < opResult) {
							item.isJoinable = true;
							item.status = res.getString(R.string.challenges_history_status_lost);
							item.background = res.getDrawable(R.drawable.pattern2);
						} else {
							if (myResult > opResult) {
								item.status = res.getString(R.string.challenges_history_status_won);
								item.background = res.getDrawable(R.drawable.pattern1);
							} else {
								item.status = res.getString(R.string.challenges_history_status_tie);
							}
						}

						item.userName = obj.getString("contestantAlias");
					}
				} else {
					// Here the player is the contestant, but myResult holds the contender's
					// result, so the tests are mirrored: 150 against 120 is a loss. getInt throws
					// if either result is missing.
					final int myResult = obj.getInt("contenderResult");
					final int opResult = obj.getInt("contestantResult");
					userId = contender;
					if (myResult < opResult) {
						item.status = res.getString(R.string.challenges_history_status_won);
						item.background = res.getDrawable(R.drawable.pattern1);
					} else {
						if (myResult > opResult) {
							item.isJoinable = true;
							item.status = res.getString(R.string.challenges_history_status_lost);
							item.background = res.getDrawable(R.drawable.pattern2);
						} else {
							item.status = res.getString(R.string.challenges_history_status_tie);
						}
					}

					item.userName = obj.getString("contenderAlias");
				}

				item.userId = userId;
				item.isDirect = obj.getBoolean("direct");
				// optBoolean defaults to false, while the get calls make direct, difficulty and
				// stake required keys.
				item.isRematch = obj.optBoolean("rematch");
				item.difficulty = obj.getInt("difficulty");
				item.stake = obj.getInt("stake");
				newEntries.add(item);
			}

			adapter.entries.addAll(newEntries);
			
			// The empty message appears only when nothing is listed, counting entries from earlier
			// responses.
			if (adapter.entries.isEmpty()) {
				adapter.dialog.findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
				adapter.dialog.findViewById(R.id.empty_message).startAnimation(adapter.dialog.fadeInAnimation);
			}
				
			adapter.dialog.findViewById(R.id.error).setVisibility(View.GONE);
		} catch (Throwable t) {
			t.printStackTrace();
			adapter.dialog.findViewById(R.id.error).setVisibility(View.VISIBLE);
		}

		// Runs after success and failure alike.
		adapter.dialog.findViewById(R.id.progress).startAnimation(adapter.dialog.fadeOutAnimation);
		adapter.notifyDataSetChanged();
		adapter.dialog.startListAnimation();
	}
}
