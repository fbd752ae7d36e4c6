/*
 * Web view client for the fullscreen ad layout that swaps the loading indicator for the web view
 * once a page has loaded.
 */
package com.soltenia.speedx;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class FullscreenAdWebViewClient extends WebViewClient {
	final MadvertiseFullscreenAd owner;
	
	final WebView webView;
	final View progressView;
	FullscreenAdWebViewClient(MadvertiseFullscreenAd owner, WebView webView, View progressView) {
		super();
		this.owner = owner;
		this.webView = webView;
		this.progressView = progressView;
	}
	@Override
	public final void onPageFinished(WebView view, String url) {
		// Runs after each finished page load in this web view.
		webView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.INVISIBLE);
	}

}
