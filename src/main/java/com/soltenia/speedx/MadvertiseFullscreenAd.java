/*
 * Builds a fullscreen ad view. createFullscreenAd inflates the layout, hides the web view's scroll
 * bars, installs a client that reveals the web view when its page finishes, and starts a load
 * whose listener receives this object. renderAd writes the ad image into the web view as inline
 * HTML. takeAdView hands the view to the caller and drops both ad and adView. After that, isLoaded
 * is false, and createFullscreenAd must run again before the next take.
 */
package com.soltenia.speedx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Loads and provides a fullscreen Madvertise ad view.
 */
public final class MadvertiseFullscreenAd {

	/**
	 * Null after takeAdView; isLoaded tests for null before calling c().
	 */
	a.a.a.a.a_2 ad;

	// Shows the loaded ad image in the web view, sized to the ad
	static void renderAd(MadvertiseFullscreenAd fullscreenAd) {
		StringBuilder html = new StringBuilder();
		html.append("<html><head><style>* {margin:0;padding:0;}</style></head><body>")
				.append("<img src=\"" + fullscreenAd.ad.b() + "\" width=\"" + fullscreenAd.ad.f() + "\" height=\""
						+ fullscreenAd.ad.g() + "\"/>").append("</html></head>");
		WebView adBox = (WebView) fullscreenAd.adView.findViewById(R.id.webview);
		ViewGroup.LayoutParams layoutParams = adBox.getLayoutParams();
		// The web view box takes its size from d() and e(), while the image tag is given f() and
		// g().
		layoutParams.width = fullscreenAd.ad.d();
		layoutParams.height = fullscreenAd.ad.e();
		adBox.setLayoutParams(layoutParams);
		adBox.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
	}

	/**
	 * Initialize the Madvertise Ad.
	 * 
	 * @param activity
	 *            the activity in which this ad should be displayed
	 */
	public final void createFullscreenAd(Activity activity) {
		Log.d("MadvertiseAD", "Creating full screen ad");
		adView = LayoutInflater.from(activity).inflate(R.layout.madvertise_fullscreen_ad, null);

		WebView adBox = (WebView) adView.findViewById(R.id.webview);
		View progressBar = adView.findViewById(R.id.progress);

		adBox.setVerticalScrollBarEnabled(false);
		adBox.setHorizontalScrollBarEnabled(false);
		adBox.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		adBox.setBackgroundColor(Color.TRANSPARENT);
		adBox.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);

		adBox.setWebViewClient(new FullscreenAdWebViewClient(this, adBox, progressBar));
		
		a.a.a.a.a_2.a(activity, new a.a.a.a.d("YOUR_MADVERTISE_TOKEN", "medium_rectangle", (byte) 0),
				new MadvertiseLoadListener(this));
	}

	public synchronized final boolean isLoaded() {
		return ad != null && ad.c();
	}

	View adView;
	String clickUrl;
	/**
	 * Needs adView set by createFullscreenAd. A second call without a new create calls
	 * findViewById on a null adView and throws.
	 */
	public synchronized final View takeAdView(View.OnClickListener whatToDoOnClick) {
		WebView adBox = (WebView) adView.findViewById(R.id.webview);
		adBox.setOnTouchListener(new ClickOnTouchListener(this, whatToDoOnClick));
		adView.setOnClickListener(whatToDoOnClick);

		View adView = this.adView;
		ad = null;
		this.adView = null;
		return adView;
	}

	/**
	 * Opens the ad's click URL in a browser.
	 */
	public synchronized final void openClickUrl(Context context) {
		// Any failure, such as no activity to handle the view intent, is printed and swallowed.
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(clickUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
