package com.soltenia.speedx;

import com.zeemote.zc.event.BatteryEvent;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IStatusListener;

/**
 * Button listener that dispatches zeemote events to the appropriate
 * objects depending on the game state.
 */
final class ControllerListener implements IButtonListener, IStatusListener {
    /** Enclosing activity */
    final GameActivity activity; 
    /** Delegate button listener */
    private IButtonListener delegate;
    
    ControllerListener(GameActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void buttonPressed(ButtonEvent e) {
        /* Ignore events when our window is not focused */
        if (!this.activity.windowFocused) return;
        IButtonListener listener;
        // The delegate is read under the same lock that setDelegate takes and is called after the
        // lock is released, so the monitor is never held during its handling.
        synchronized (this) { listener = this.delegate; }
        // A set delegate gets every press; the default game-action mapping below runs only while
        // no delegate is set.
        if (null != listener)
            listener.buttonPressed(e);
        // Default handling when no delegate is set
        else if (5 == e.getButtonGameAction() ||
                 6 == e.getButtonGameAction())
            this.activity.mainMenu.activateFocused();
        else if (8 == e.getButtonGameAction())
            this.activity.mainMenu.changeValue(true);
        else if (1 == e.getButtonGameAction())
            this.activity.mainMenu.focusPrevious();
        else if (2 == e.getButtonGameAction())
            this.activity.mainMenu.focusNext();
        else if (3 == e.getButtonGameAction())
            this.activity.mainMenu.decreaseValue();
        else if (4 == e.getButtonGameAction())
            this.activity.mainMenu.increaseValue();
        // Ignore other buttons
    }

    @Override
    public final void buttonReleased(ButtonEvent e) {
        // Releases are dropped while unfocused, as presses are, so a delegate never sees an
        // unmatched release.
        if (!this.activity.windowFocused) return;
        IButtonListener listener;
        synchronized (this) { listener = this.delegate; }
        // Releases have no default handling.
        if (null != listener)
            listener.buttonReleased(e);

    }

    @Override
    public final void batteryUpdate(BatteryEvent e) {
        if (e.getCurrentLevel() <= e.getMinimumLevel())
            /* Battery is too low to play. */
            this.activity.mainMenu.resume();
        // The warning is set only when the level is strictly below the warning level; a level
        // equal to it clears the warning.
        this.activity.batteryWarning = e.getCurrentLevel() < e.getWarningLevel();
    }

    @Override
    public final void connected(ControllerEvent e) {
        this.activity.zeemoteConnected = true;
        if (null != this.activity.tiltControl)
            // Reset tilt on new connections
            this.activity.tiltControl.resetTilt();
        // Dismiss possible (no longer valid) wait dialog
        this.activity.runOnUiThread(this.activity.dismissWaitDialog);
        // A new connection clears any warning until the next battery update.
        this.activity.batteryWarning = false;
    }

    @Override
    public final void disconnected(DisconnectEvent e) {
        // Only the first disconnect after a connection resumes, pauses the race and shows the status;
        // repeated disconnect events do nothing.
        if (this.activity.zeemoteConnected) {
            this.activity.zeemoteConnected = false;
            this.activity.mainMenu.resume();
            this.activity.renderer.requestPause();
            // Show status item on UI
            this.activity.runOnUiThread(this.activity.showDisconnectStatus);
            this.activity.batteryWarning = false;
        }
    }

    /**
     * Sets an alternate button listener that will receive button events until 
     * it is removed by re-setting null. The button listener set here is
     * chained, so it's responsible for delegating button events if desired.
     * @param listener     alternate button listener, or null to reset to default 
     * behavior.
     */
    public final synchronized void setDelegate(IButtonListener listener) {
        // Synchronized so the reads in buttonPressed and buttonReleased see the latest value.
        this.delegate = listener;
    }
}
