/*
 * Handles the retry button of the full error view: it restarts loading through reload, then swaps
 * the error view for the progress view.
 */
package com.soltenia.speedx.challenge;

import android.view.View;

import com.soltenia.speedx.R;

final class ErrorRetryListener implements View.OnClickListener {

    final OpenChallengesDialog dialog;

    ErrorRetryListener(OpenChallengesDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onClick(final View v) {
        dialog.adapter.reload();
        dialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.error).setVisibility(View.GONE);
    }
}
