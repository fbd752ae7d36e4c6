package com.soltenia.speedx;

/**
 * Binds the click listener to the activity's menu button when run.
 */
final class AdClickBinderTask
implements Runnable {
    final GameActivity activity;

    /**
     * Creates listener binding task.
     * 
     * @param target Target context.
     */
    AdClickBinderTask(GameActivity target) {
        activity = target;
    }

    // Implements Runnable 
    public final void run() {
        // Replaces any listener already set on the menu button; the new listener is given this
        // task.
        activity.getMenuButton().setOnClickListener(
            new MenuButtonListener(this)
        );
    }
}
