package com.dorrezo.reader.ui.webstore.client;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrezo.reader.widget.ProgressWebView;

/**
 * Chrome client of the store pages. It takes the place of ProgressWebView's own client, so it
 * moves that view's progress bar itself, and it shows the page title in {@link #titleView}.
 */
public class StoreWebChromeClient extends WebChromeClient {
    /** Shows the page title; may be null. */
    public TextView titleView;
    /** Also told the page title; may be null. */
    public ValueCallback<String> callback;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (view instanceof ProgressWebView) {
            ((ProgressWebView) view).updateProgress(view, newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (callback != null) {
            callback.onReceiveValue(title);
        }
    }
}
