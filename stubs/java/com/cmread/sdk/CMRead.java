package com.cmread.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.cmread.sdk.model.SDKProperties;
import com.cmread.sdk.model.TokenInfo;

/**
 * Stand-in for the CMRead mobile-reading store SDK (com.cmread.sdk.CMRead), under its plain
 * getInstance() and its obfuscated a(). Plain: it fetches no store token and no order ever
 * completes as paid.
 */
public class CMRead {
    private static final String TAG = "CMRead";
    private static final CMRead INSTANCE = new CMRead();

    private SDKProperties properties;
    private TokenInfo tokenInfo;

    private CMRead() {
    }

    public static CMRead getInstance() {
        return INSTANCE;
    }

    /** The same singleton as {@link #getInstance()}. */
    public static CMRead a() {
        return INSTANCE;
    }

    /** Initialises the SDK. */
    public void a(Context context, SDKProperties properties) {
        this.properties = properties;
    }

    /** Sets the store user. */
    public void a(String userId, String account, String extra) {
        Log.i(TAG, "user set");
    }

    /** URL of the store's order page; empty before initialisation. */
    public String b() {
        return properties == null ? "" : "http://" + properties.host + "/";
    }

    /** Registers the handler that receives store tokens (message 1010); this stand-in fetches none. */
    public void a(Handler handler) {
        Log.i(TAG, "no store token to deliver");
    }

    /** Drops the current store token. */
    public void m() {
        tokenInfo = null;
    }

    /** Keeps a store token. */
    public void a(TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /** Shows the order page in the WebView; the listener never hears of a completed order. */
    public void setupWebView(WebView webView, OrderListener listener, CmReadWebViewClient client) {
        webView.setWebViewClient(client);
    }
}
