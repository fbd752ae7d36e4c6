/*
 * Serves the custom difficulty dialog's pages array as adapter items, so the count, each item and
 * each view all come straight from that array, and a page's position doubles as its id.
 */
package com.soltenia.speedx.challenge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Hands the custom difficulty dialog's pages, in their fixed order, to its pager.
 */
final class PageAdapter extends BaseAdapter {
    final CustomDifficultyDialog dialog;

    PageAdapter(CustomDifficultyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final int getCount() {
        return dialog.pages.length;
    }

    @Override
    public final Object getItem(int position) {
        return dialog.pages[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The stored page view is returned as it is, and convertView is never reused, because each
        // position has exactly one view.
        return dialog.pages[position];
    }
}
