package com.altero.pugpig.ui;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * Told when a WebView shows or hides a full-screen custom view, such as a video.
 */
public interface WebViewCustomViewDelegate {
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
    void onHideCustomView();
}
