package com.soltenia.speedx.challenge;

import android.view.View;

import com.soltenia.speedx.R;

/**
 * Retry from the full-list error view. reload clears the cursor, so this starts again from the
 * first page with the spinner showing.
 */
final class ErrorRetryListener implements View.OnClickListener {

    final ChallengesActivity activity;

    ErrorRetryListener(ChallengesActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(final View v) {
        activity.adapter.reload();
        activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.error).setVisibility(View.GONE);
    }
}
