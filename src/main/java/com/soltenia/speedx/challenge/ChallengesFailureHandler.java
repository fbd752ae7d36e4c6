/*
 * Runs on the UI thread after a failed page request. It hides the progress view and shows the full
 * error view only when no rows exist yet; otherwise the error footer row shows the failure. It
 * then sets the failed state and redraws the list.
 */
package com.soltenia.speedx.challenge;

import android.view.View;

import com.soltenia.speedx.R;

final class ChallengesFailureHandler implements Runnable {

    final ChallengeAdapter adapter;

    ChallengesFailureHandler(ChallengeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.dialog.findViewById(R.id.progress).setVisibility(View.GONE);
        if (adapter.items.isEmpty()) {
            adapter.dialog.findViewById(R.id.error).setVisibility(View.VISIBLE);
        }
        adapter.loading = false;
        adapter.failed = true;
        adapter.notifyDataSetChanged();
    }
}
