/*
 * Runs after a history request fails. It hides the progress view, shows the error view only when
 * no entries are listed yet, and redraws the list so that earlier entries stay visible.
 */
package com.soltenia.speedx.challenge;

import android.view.View;

import com.soltenia.speedx.R;

final class HistoryFailureHandler implements Runnable {
	final HistoryAdapter adapter;

	HistoryFailureHandler(final HistoryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		adapter.dialog.findViewById(R.id.progress).setVisibility(View.GONE);

		if (adapter.entries.isEmpty()) {
			adapter.dialog.findViewById(R.id.error).setVisibility(View.VISIBLE);
		}
		
		adapter.notifyDataSetChanged();
	}
}
