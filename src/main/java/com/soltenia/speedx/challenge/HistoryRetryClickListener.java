package com.soltenia.speedx.challenge;

import android.view.View;

import com.soltenia.speedx.R;

/**
 * Callback of retry button which, if clicked, triggers reloading of the {@link
 * com.soltenia.speedx.challenge.HistoryAdapter}.
 */
final class HistoryRetryClickListener implements View.OnClickListener {
	final ChallengesHistoryDialog dialog;

	HistoryRetryClickListener(ChallengesHistoryDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// reload clears the list before fetching. The progress view is shown again, and the empty
		// message is left as it was.
		dialog.adapter.reload();
		dialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.error).setVisibility(View.GONE);
	}
}
