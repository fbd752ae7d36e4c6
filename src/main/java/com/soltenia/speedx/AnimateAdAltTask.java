package com.soltenia.speedx;

import android.view.View;

// Animates the visible advertisement block with the alternative animation.
final class AnimateAdAltTask
implements Runnable {
    final GameActivity activity;
    
    AnimateAdAltTask(GameActivity target) {
        activity = target;
    }

    public final void run() {
        final View layout = activity.findViewById(R.id.adcontainer);
        // Same as the plain animate task, but plays the alternative hide animation on a visible
        // container.
        if (layout != null && layout.getVisibility() == View.VISIBLE) {
            layout.startAnimation(activity.adHideAltAnimation);
        }
    }
}
