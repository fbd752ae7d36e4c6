/*
 * Shows the ad container with the activity's adShowAnimation, and does nothing while adsEnabled is
 * false.
 */
package com.soltenia.speedx;

import android.view.View;

/**
 * Implements advertisement showing task.
 */
final class ShowAdTask
implements Runnable {
    final GameActivity activity;

    /**
     * Create advertisement showing task.
     */
    ShowAdTask(GameActivity target) {
        activity = target;
    }

    // Implements Runnable
    public final void run() {
        if (activity.adsEnabled) {
            final View layout = activity.findViewById(R.id.adcontainer);
            // A missing container is skipped, and one that is already visible is left alone so the
            // animation does not restart.
            if (layout != null && layout.getVisibility() != View.VISIBLE) {
                layout.setVisibility(View.VISIBLE);
                layout.startAnimation(activity.adShowAnimation);
            }
        }
    }
}
