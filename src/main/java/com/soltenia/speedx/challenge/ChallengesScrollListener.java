/*
 * Requests the next page when the list comes to rest with its last row visible. Only the idle
 * scroll state matters, and onScroll does nothing.
 */
package com.soltenia.speedx.challenge;

import android.widget.AbsListView;

final class ChallengesScrollListener implements AbsListView.OnScrollListener {

    final OpenChallengesDialog dialog;

    ChallengesScrollListener(OpenChallengesDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {
        
    }

    @Override public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            return;
        }
        final int total = dialog.adapter.getCount();
        final int last = view.getLastVisiblePosition();
        // For example, with 20 rows and no footer the count is 20, so loading starts when position
        // 19 is the last one visible and hasMore allows it.
        if (dialog.adapter.hasMore() && last == total - 1) {
            dialog.adapter.loadMore();
        }
    }
}
