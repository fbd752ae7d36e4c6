/*
 * Dialog that shows a web page whose address comes from FullscreenAd, with JavaScript enabled. The
 * progress view stays visible until MoreGamesWebViewClient reports the page finished. Links the
 * page follows are handed to the system rather than loaded in the view.
 */
package com.soltenia.speedx.challenge;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soltenia.speedx.FullscreenAd;
import com.soltenia.speedx.GameActivity;
import com.soltenia.speedx.R;

public final class MoreGamesDialog extends GameDialog {

    public MoreGamesDialog(final GameActivity activity) {
        super(activity, true);
    }
    
    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // If any step here throws, the dialog stays open without the page, and the progress view
        // may remain shown.
        try {
            final View content = getLayoutInflater().inflate(R.layout.webview, null);
            addContent(content);
            setTitle(getContext().getString(R.string.title_more_games));
            setIconVisible(false);
            final WebView web = (WebView) findViewById(R.id.webview);
            
            // Shown before loading starts; only onPageFinished hides it.
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            web.setWebChromeClient(new MoreGamesChromeClient(this));
            web.setWebViewClient(new MoreGamesWebViewClient(this));
            web.setBackgroundColor(Color.rgb(0x22, 0x22, 0x22));
            web.setVerticalScrollbarOverlay(true);
            final WebSettings settings = web.getSettings();
            settings.setJavaScriptEnabled(true);
            // Clients are set before loadUrl, so the first page's callbacks already reach them.
            web.loadUrl(FullscreenAd.getInstance().getMoreAppsUrl());
        } catch (final Throwable t) {
            // errors are ignored
        }
    }
}
