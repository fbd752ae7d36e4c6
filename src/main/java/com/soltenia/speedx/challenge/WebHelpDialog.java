package com.soltenia.speedx.challenge;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.soltenia.speedx.GameActivity;
import com.soltenia.speedx.R;

import java.io.IOException;
import java.util.Locale;

/**
 * Dialog that displays a web page. Assets should be located in
 * {@code /assets/help/<language>/<resource>}.
 */
public final class WebHelpDialog
extends GameDialog {
    private String title;
    private String page;
    
    /**
     * Creates a web-page display dialog.
     * 
     * @param activity Leader activity.
     * @param title Desired title.
     * @param page Resource name in the assets.
     */
    public WebHelpDialog(GameActivity activity, String title, String page) {
        // Passes true, the same as the other full-screen dialogs.
        super(activity, true);
        this.title = title;
        this.page = page;
    }

    // Overrides GameDialog

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup is swallowed, so the dialog may show with partial content.
        try {
            // Inflate the layout
            addContent(getLayoutInflater().inflate(R.layout.webview, null));
            // Set title
            setTitle(title);
            // Hide icon
            setIconVisible(false);
            // Set web-view settings
            final WebView webView = (WebView) findViewById(R.id.webview);
            webView.setBackgroundColor(Color.rgb(0x22, 0x22, 0x22));
            webView.setVerticalScrollbarOverlay(true);
            // Load page
            webView.loadUrl(buildUrl());
        
        } catch (Throwable thr) {
            // Initialization failures are ignored
        }
    }

    // Builds locale-dependant page URL
    private String buildUrl() {
        // The lookup tries "<language>-r<COUNTRY>" first, then "<language>", then "en". For
        // example, pt_BR with only a "pt" folder loads help/pt/<page>.
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        
        String variant = null;
        try {
            boolean found = false;
        
            AssetManager assets = getContext().getAssets();
            String[] languages = assets.list("help");
            
            // Build regional portion
            if (!("".equals(country))) {
                variant = language + "-r" + country;
                // Try to find regional version
                for (String var : languages) {
                    if (var.equals(variant)) {
                        language = variant;
                        found = true;
                        break;
                    }
                }
            }
            
            // Fall-back to default language
            if (!found) {
                for (String var : languages) {
                    if (var.equals(language)) {
                        found = true;
                        break;
                    }
                }
            }
            
            // Don't specify
            if (!found) { language = null; }
            
        } catch (IOException exc) {
            exc.printStackTrace();
            // If the asset listing fails, the page falls back to the "en" folder.
            language = null;
        }
        
        // The page name is inserted exactly as given, so it must exist under every language folder
        // that can be picked.
        return String.format(
            "file:///android_asset/help/%s/%s",
            null == language ? "en" : language,
            page
        );
    }
}
