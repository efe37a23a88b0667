package com.cmread.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the CMRead SDK's order page client (com.cmread.sdk.CmReadWebViewClient): hands the
 * WebView's page events on to the hooks the app overrides.
 */
public class CmReadWebViewClient extends WebViewClient {

    public CmReadWebViewClient(Activity activity) {
    }

    public void onPageStart(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinish(WebView view, String url) {
    }

    public boolean shouldOverrideLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        onPageStart(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        onPageFinish(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return shouldOverrideLoading(view, url);
    }
}
