package com.soltenia.speedx;

import android.view.View;

/**
 * Implements advertisement hiding task.
 */
final class HideAdTask
implements Runnable {
    /**
     * Only hides the container; unlike the show tasks, it does not check whether ads are enabled.
     */
    final GameActivity activity;

    /**
     * Creates advertisement hiding task.
     * 
     * @param target Target context.
     */
    HideAdTask(GameActivity target) {
        activity = target;
    }

    // Implements Runnable
    public final void run() {
        final View layout = activity.findViewById(R.id.adcontainer);
        // The activity may have no ad container, so this does nothing then.
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }
}
