package com.altero.pugpig.ui;

import com.altero.pugpig.net.URLRequest;

/**
 * Told by a WebView when a load finishes or fails, and when the page asks to open a link.
 */
public interface WebViewDelegate {
    void webViewDidFinishLoad(WebView webView);
    void webViewDidFailLoadWithError(WebView webView, Exception error);
    /**
     * The navigation type is 0 for a link click.
     */
    void webViewShouldStartLoadWithRequest(WebView webView, URLRequest request, int navigationType);
}
