package com.soltenia.speedx.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Sets a view's visibility when the animation it listens to ends: GONE unless another
 * visibility is given.
 */
public final class HideOnAnimationEnd implements Animation.AnimationListener {

    private final View view;
    private final int visibility;

    public HideOnAnimationEnd(View view) {
        this(view, View.GONE);
    }

    public HideOnAnimationEnd(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(visibility);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
