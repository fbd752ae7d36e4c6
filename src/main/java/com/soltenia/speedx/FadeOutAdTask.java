package com.soltenia.speedx;

import android.view.View;

// Fades the visible advertisement block out.
final class FadeOutAdTask
implements Runnable {
    final GameActivity activity;
    
    FadeOutAdTask(GameActivity target) {
        activity = target;
    }

    public final void run() {
        final View layout = activity.findViewById(R.id.adcontainer);
        // Same as SlideOutAdTask, but plays the fade-out animation on a visible
        // container.
        if (layout != null && layout.getVisibility() == View.VISIBLE) {
            layout.startAnimation(activity.adHideAltAnimation);
        }
    }
}
