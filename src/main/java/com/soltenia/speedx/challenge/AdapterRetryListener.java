/*
 * Handles the retry button in the adapter's error footer row; each click re-requests the page at
 * the adapter's stored cursor.
 */
package com.soltenia.speedx.challenge;

import android.view.View;

final class AdapterRetryListener implements View.OnClickListener {

    final ChallengeAdapter adapter;

    AdapterRetryListener(ChallengeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override public void onClick(final View v) {
        adapter.loadMore();
    }
}
