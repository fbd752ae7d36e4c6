/*
 * Turns raw touches into clicks: only the ACTION_UP of a gesture reaches the wrapped click
 * listener.
 */
package com.soltenia.speedx;

import android.view.MotionEvent;
import android.view.View;

// forwards touch releases as clicks and consumes every touch event
final class ClickOnTouchListener implements View.OnTouchListener {

    final MadvertiseFullscreenAd owner;
    final View.OnClickListener clickListener;

    ClickOnTouchListener(final MadvertiseFullscreenAd owner, final View.OnClickListener clickListener) {
        this.owner = owner;
        this.clickListener = clickListener;
    }

    /**
     * Returning true for down and move as well keeps the view receiving the rest of the gesture.
     */
    @Override public final boolean onTouch(final View v, final MotionEvent event) {
        // A cancelled gesture ends with ACTION_CANCEL, not ACTION_UP, so it never clicks.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            clickListener.onClick(v);
        }
        return true;
    }

}
