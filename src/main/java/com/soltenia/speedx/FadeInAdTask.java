package com.soltenia.speedx;

import android.view.View;

/**
 * Implements advertisement showing task with the fade-in animation.
 */
final class FadeInAdTask
implements Runnable {
    final GameActivity activity;
    
    /**
     * Creates advertisement showing task.
     * 
     * @param target Target context.
     */
    FadeInAdTask(GameActivity target) {
        activity = target;
    }

    // Implements Runnable
    public final void run() {
        // Does nothing while ads are disabled.
        if (activity.adsEnabled) {
            final View layout = activity.findViewById(R.id.adcontainer);
            // Skipping an already visible block keeps the fade-in animation from
            // restarting.
            if (layout != null && layout.getVisibility() != View.VISIBLE) {
                layout.setVisibility(View.VISIBLE);
                layout.startAnimation(activity.adShowAltAnimation);
            }
        }
    }
}
