/*
 * Starts the activity's adHideAnimation on the ad container only if the container exists and is
 * visible; it does not change visibility itself.
 */
package com.soltenia.speedx;

import android.view.View;

// Slides the visible advertisement block out.
final class SlideOutAdTask
implements Runnable {
    final GameActivity activity;
    
    SlideOutAdTask(GameActivity target) {
        activity = target;
    }

    public final void run() {
        final View layout = activity.findViewById(R.id.adcontainer);
        if (layout != null && layout.getVisibility() == View.VISIBLE) {
            layout.startAnimation(activity.adHideAnimation);
        }
    }
}
