package com.tencent.smtt.sdk;

/**
 * Stand-in for Tencent X5's WebViewClient. Returning false lets the WebView load the url itself.
 */
public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
