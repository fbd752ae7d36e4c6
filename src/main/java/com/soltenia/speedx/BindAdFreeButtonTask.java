package com.soltenia.speedx;

/**
 * Binds the ad-free offer to the activity's menu button (R.id.adfree) when run.
 */
final class BindAdFreeButtonTask
implements Runnable {
    final GameActivity activity;

    /**
     * Creates listener binding task.
     * 
     * @param target Target context.
     */
    BindAdFreeButtonTask(GameActivity target) {
        activity = target;
    }

    // Implements Runnable 
    public final void run() {
        // Replaces any listener already set on the menu button; the new listener is given this
        // task.
        activity.getMenuButton().setOnClickListener(
            new AdFreeButtonListener(this)
        );
    }
}
