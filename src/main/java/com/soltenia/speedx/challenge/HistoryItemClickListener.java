/*
 * Reacts to a tap on a history row. Only rows that are joinable and not rematches do anything: an
 * OpenFeint User is built from the opponent's id and name, the dialog is dismissed, and the user,
 * round id, difficulty and stake go to the activity's acceptChallenge.
 */
package com.soltenia.speedx.challenge;

import android.view.View;
import android.widget.AdapterView;

import com.openfeint.api.resource.User;

/**
 * If user clicked a joinable history item, passes the opponent and round details to the activity.
 */
final class HistoryItemClickListener implements AdapterView.OnItemClickListener {

	final ChallengesHistoryDialog dialog;
	
	HistoryItemClickListener(ChallengesHistoryDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View rowView, int i, long l) {
		final ChallengeItem challenge = (ChallengeItem)parent.getItemAtPosition(i);
		if(challenge.isJoinable && !challenge.isRematch) {			
			User user = new User(challenge.userId);
			user.name = challenge.userName;
			dialog.dismiss();
			dialog.gameActivity.acceptChallenge(user, challenge.id, challenge.difficulty, challenge.stake);	
		}
	}
}
