/*
 * Keeps the dialog's web view on its first page. A link the page navigates to closes the dialog
 * and is opened through an ACTION_VIEW intent, and a finished page hides the progress view.
 */
package com.soltenia.speedx.challenge;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltenia.speedx.R;

final class MoreGamesWebViewClient extends WebViewClient {

    final MoreGamesDialog dialog;

    MoreGamesWebViewClient(MoreGamesDialog dialog) {
        this.dialog = dialog;
    }
   
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        dialog.dismiss();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        dialog.getContext().startActivity(i);
        // Returning true stops the web view from loading the address itself.
        return true;
    }
   
    @Override public void onPageFinished(WebView view, String url) {
        dialog.findViewById(R.id.progress).setVisibility(View.GONE);
    }
}
