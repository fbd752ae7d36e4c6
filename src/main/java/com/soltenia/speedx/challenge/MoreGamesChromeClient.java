/*
 * Writes console output from the more-games page's JavaScript to the verbose log under the
 * WebViewConsole tag. Both the older three-argument callback and the ConsoleMessage callback are
 * overridden. The latter returns true to mark the message as handled.
 */
package com.soltenia.speedx.challenge;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class MoreGamesChromeClient extends WebChromeClient {

    final MoreGamesDialog dialog;

    MoreGamesChromeClient(MoreGamesDialog dialog) {
        this.dialog = dialog;
    }
   
    @Override
    public void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
        Log.v("WebViewConsole", sourceID + ":" + lineNumber + " - " + message);
    }
   
    @Override
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        Log.v("WebViewConsole", consoleMessage.message() + " -- From line "
                             + consoleMessage.lineNumber() + " of "
                             + consoleMessage.sourceId() );
        return true;
   }
}
