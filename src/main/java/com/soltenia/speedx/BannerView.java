package com.soltenia.speedx;

import android.content.Context;
import android.util.AttributeSet;

import com.google.ads.AdView;

/**
 * The menu's AdMob banner, which the activity's tasks show and hide.
 */
final class BannerView extends AdView {

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void show() {
		setVisibility(VISIBLE);
	}

	void hide() {
		setVisibility(GONE);
	}
}
